/*
 * Stand-in backend, one area of StubServer: messages, team notices, collected articles, IM and push.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class MsgArea {

    private final StubServer s;

    MsgArea(StubServer s) {
        this.s = s;
    }
}
