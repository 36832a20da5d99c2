/*
 * Stand-in for MPAndroidChart 2.x's MarkerView (com.github.mikephil.charting.components): a RelativeLayout that
 * inflates the given layout into itself; the chart draws it at the selected entry, shifted by the offsets.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this, true);
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Called before each draw, with the entry shown. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    public abstract int getXOffset();

    public abstract int getYOffset();

    /** Measures and lays itself out, then draws at the point (posx, posy) plus the offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        int save = canvas.save();
        canvas.translate(posx + getXOffset(), posy + getYOffset());
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
