package com.lordemex.channel.view.citywheel.callback;

import com.lordemex.channel.view.citywheel.view.WheelView;

/**
 * The wheel clicked listener interface.
 * The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when a wheel item was clicked
     *
     * @param wheel       the wheel view
     * @param itemPosition the item position
     */
    void onItemClicked(WheelView wheel, int itemPosition);
}
