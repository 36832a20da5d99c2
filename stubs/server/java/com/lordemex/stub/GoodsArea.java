/*
 * Stand-in backend, one area of StubServer: goods, market, orders, payment and collected goods.
 * Registers its endpoints on the server; its state lives here or in StubServer's shared fields.
 */
package com.lordemex.stub;

class GoodsArea {

    private final StubServer s;

    GoodsArea(StubServer s) {
        this.s = s;
    }
}
