/*
 * Registers itself on the root view's tree observer when constructed. On every global layout pass
 * it compares the visible window height with the root height. Only changes between open and closed
 * reach the listeners, so repeated layouts with the keyboard unchanged fire nothing.
 */
package com.lordemex.channel.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells when the soft keyboard opens or closes, from how much of the root view stays visible.
 */
public class SoftKeyboardStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened(int keyboardHeightInPx);

        void onSoftKeyboardClosed();
    }

    private final List<SoftKeyboardStateListener> listeners = new ArrayList<>();
    private final View activityRootView;
    /**
     * Starts false, so a keyboard that is already open at the first layout pass is reported as
     * opened.
     */
    private boolean isSoftKeyboardOpened;

    public SoftKeyboardStateHelper(View activityRootView) {
        this.activityRootView = activityRootView;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        activityRootView.getWindowVisibleDisplayFrame(r);
        // For example, a 1920px root with a visible frame 1100px tall gives 820, which exceeds
        // 480, so the state is open and 820 is reported. That figure includes anything else
        // outside the visible frame, such as the status bar.
        int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
        // More than a quarter of the screen hidden is taken as the keyboard.
        boolean opened = heightDiff > activityRootView.getRootView().getHeight() / 4;
        if (opened && !isSoftKeyboardOpened) {
            isSoftKeyboardOpened = true;
            // Iterating over a copy lets a listener add another listener during its callback
            // without a ConcurrentModificationException.
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) {
                l.onSoftKeyboardOpened(heightDiff);
            }
        } else if (!opened && isSoftKeyboardOpened) {
            isSoftKeyboardOpened = false;
            for (SoftKeyboardStateListener l : new ArrayList<>(listeners)) {
                l.onSoftKeyboardClosed();
            }
        }
    }

    public void addSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        listeners.add(listener);
    }
}
