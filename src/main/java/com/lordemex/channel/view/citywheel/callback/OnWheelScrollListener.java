package com.lordemex.channel.view.citywheel.callback;

import com.lordemex.channel.view.citywheel.view.WheelView;

/**
 * Wheel scrolled listener interface.
 * The onScrollingStarted() method is called when the wheel starts its scrolling
 * and the onScrollingFinished() method is called when the wheel
 * has finished its scrolling
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * Callback method to be invoked when scrolling finished.
     *
     * @param wheel the wheel view whose state has changed.
     */
    void onScrollingFinished(WheelView wheel);
}
