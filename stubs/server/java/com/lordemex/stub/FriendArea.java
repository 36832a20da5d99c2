/*
 * Stand-in backend, one area of StubServer: friends, user search, QR card, contacts, team pages and the find feed.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class FriendArea {

    private final StubServer s;

    FriendArea(StubServer s) {
        this.s = s;
    }
}
