/*
 * Stand-in backend, one area of StubServer: the mall feed's insurance lists, categories, companies, share picker and likes.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class MallArea {

    private final StubServer s;

    MallArea(StubServer s) {
        this.s = s;
    }
}
