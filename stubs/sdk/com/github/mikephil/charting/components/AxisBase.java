/* Stand-in for MPAndroidChart 2.x's AxisBase (com.github.mikephil.charting.components): shown or not, colour, grid. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Keeps only three axis settings: shown, black text and grid lines by default.
 */
public abstract class AxisBase {

    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private boolean drawGridLines = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
