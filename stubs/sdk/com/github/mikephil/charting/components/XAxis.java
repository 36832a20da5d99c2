/* Stand-in for MPAndroidChart 2.x's XAxis (com.github.mikephil.charting.components). */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    private XAxisPosition position = XAxisPosition.TOP;
    private int spaceBetweenLabels = 4;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition pos) {
        position = pos;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Labels skipped between two shown labels. */
    public void setSpaceBetweenLabels(int characters) {
        // A negative count is raised to 0 here, while the library's setter stores the value as
        // given.
        spaceBetweenLabels = Math.max(0, characters);
    }

    public int getSpaceBetweenLabels() {
        return spaceBetweenLabels;
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
        avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
