/*
 * Stand-in backend, one area of StubServer: passwords, version, settings, debug, H5 pages and PDF (issue: core).
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class CoreArea {

    private final StubServer s;

    CoreArea(StubServer s) {
        this.s = s;
    }
}
