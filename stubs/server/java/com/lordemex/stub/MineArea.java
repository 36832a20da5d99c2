/*
 * Stand-in backend, one area of StubServer: my page, profile, uploads, auth, statistics, ranking, likes, insurance orders and collections.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class MineArea {

    private final StubServer s;

    MineArea(StubServer s) {
        this.s = s;
    }
}
