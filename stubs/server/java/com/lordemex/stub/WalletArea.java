/*
 * Stand-in backend, one area of StubServer: wallet figures, withdraw, settlements, account logs, pay password, recharge and addresses.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class WalletArea {

    private final StubServer s;

    WalletArea(StubServer s) {
        this.s = s;
    }
}
