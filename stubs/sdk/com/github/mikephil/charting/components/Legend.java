/* Stand-in for MPAndroidChart 2.x's Legend (com.github.mikephil.charting.components). */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Keeps only form and text colour, at library defaults.
 */
public class Legend {

    public enum LegendForm { SQUARE, CIRCLE, LINE }

    private LegendForm form = LegendForm.SQUARE;
    private int textColor = Color.BLACK;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public LegendForm getForm() {
        return form;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
