/*
 * Draws a horizontal row of numbered circles, one per label in the current step list, each with
 * its label underneath and a line joining it to the next circle. setGoodsType picks the list and
 * redraws. onMeasure sizes the height from one circle, the gap and one label line. onDraw splits
 * the inner width into equal cells. Circles and labels up to CURRENT are drawn in COLOR_ON, but
 * lines only before CURRENT, so with CURRENT at 0 only the first circle and label are lit and
 * every line stays off.
 */
package com.lordemex.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Order progress shown on the confirm-order screen: numbered steps joined by lines, the first
 * (confirming) one lit. Goods of type 1 (sale) are paid for before they are done; other goods
 * (buy requests) go from confirming straight to done.
 */
public class PayOrderStepView extends View {

    private static final int COLOR_ON = 0xFF1A97E4;
    private static final int COLOR_OFF = 0xFFCCCCCC;
    private static final int COLOR_TEXT_OFF = 0xFF999999;

    private static final String[] STEPS_SALE = {"确认订单", "支付订单", "完成"};
    private static final String[] STEPS_OTHER = {"确认拍单", "完成"};

    /** Index of the lit step: the view is only shown while the order is being confirmed. */
    private static final int CURRENT = 0;

    /**
     * Starts with the three-step list until setGoodsType chooses.
     */
    private String[] steps = STEPS_SALE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes, converted once in the constructor from dp or sp so they follow screen density
     * and font scale.
     */
    private final float radius, gap, labelSize, numberSize, lineWidth;

    public PayOrderStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dp(10);
        gap = dp(6);
        lineWidth = dp(1);
        labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        numberSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics());
        // Centre alignment makes drawText's x the middle of the text, so numbers and labels in
        // onDraw sit centred under cx.
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    public void setGoodsType(int type) {
        // Any type but 1, including 0 or negatives, gets the two-step list; the height does not
        // depend on the step count, so a redraw is enough and no new layout is asked for.
        steps = type == 1 ? STEPS_SALE : STEPS_OTHER;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The label size must be set before getFontSpacing so the label line height is measured at
        // that size.
        paint.setTextSize(labelSize);
        // Padding plus circle diameter, gap and one label line, with 0.5 added so the int cast
        // rounds instead of truncating; the width is whatever the parent offers.
        int height = (int) (getPaddingTop() + radius * 2 + gap + paint.getFontSpacing() + getPaddingBottom() + 0.5f);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = steps.length;
        // Equal cells, e.g. a 300px inner width with 3 steps gives 100px cells whose centres are
        // 50, 150 and 250px past the left padding.
        float cell = (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / n;
        float cy = getPaddingTop() + radius;
        for (int i = 0; i < n; i++) {
            float cx = getPaddingLeft() + cell * i + cell / 2;
            boolean on = i <= CURRENT;
            // The last step has no line; each line starts a gap right of this circle's edge and
            // ends a gap left of the next circle, whose centre is cx + cell.
            if (i < n - 1) {
                paint.setStyle(Paint.Style.FILL);
                // Line i joins step i to step i+1, so it is lit only once step i+1 is reached too.
                paint.setColor(i < CURRENT ? COLOR_ON : COLOR_OFF);
                canvas.drawRect(cx + radius + gap, cy - lineWidth / 2, cx + cell - radius - gap, cy + lineWidth / 2, paint);
            }
            paint.setColor(on ? COLOR_ON : COLOR_OFF);
            canvas.drawCircle(cx, cy, radius, paint);

            paint.setColor(0xFFFFFFFF);
            paint.setTextSize(numberSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent (ascent is negative) centres
            // the digit vertically on cy.
            canvas.drawText(String.valueOf(i + 1), cx, cy - (fm.ascent + fm.descent) / 2, paint);

            paint.setColor(on ? COLOR_ON : COLOR_TEXT_OFF);
            paint.setTextSize(labelSize);
            // The baseline goes below the circle's bottom plus the gap; subtracting the negative
            // ascent pushes it down so the glyph tops start at that point.
            canvas.drawText(steps[i], cx, cy + radius + gap - paint.ascent(), paint);
        }
    }
}
