/*
 * Stand-in backend, one area of StubServer: customers, follow-ups, groups and policies.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class CustomerArea {

    private final StubServer s;

    CustomerArea(StubServer s) {
        this.s = s;
    }
}
