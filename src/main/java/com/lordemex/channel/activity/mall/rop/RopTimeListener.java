package com.lordemex.channel.activity.mall.rop;

/**
 * Events of a rush ("rap") row of the mall feed, reported by AutoAdapter.
 */
public interface RopTimeListener {

    /** The rush button was pressed; top is the row's top after the list scrolled up. */
    void startRop(int top);

    /** The rush button of the item with this id was pressed. */
    void clickRopBtn(String id);

    /** The round the user joined has ended. */
    void endRop(String id);
}
