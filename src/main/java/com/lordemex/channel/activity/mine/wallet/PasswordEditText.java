/*
 * The constructor sets the input rules and the drawing paints once. onSelectionChanged pins the
 * caret to the end, so digits are only added or removed there. onDraw paints the boxes and dots
 * from the text length alone, never from the digits themselves.
 */
package com.lordemex.channel.activity.mine.wallet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * Six-digit pay password field drawn as six boxes with a dot per digit typed. It takes digits
 * only, at most six; every change reaches the text watchers. It checks and keeps nothing.
 */
public class PasswordEditText extends EditText {

    private static final int LENGTH = 6;

    /**
     * Paints both the rounded outer box and the dividers between boxes.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Corner radius of 4dp in pixels, for example 12 px at density 3.
     */
    private final float radius;

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1 * density);
        borderPaint.setColor(0xFFCCCCCC);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xFF333333);

        // The numeric password type brings up a number keyboard; the filters below still enforce
        // digits and length for text that is pasted or set in code.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Drops anything but digits.
                StringBuilder sb = new StringBuilder();
                for (int i = start; i < end; i++) {
                    char c = source.charAt(i);
                    if (c >= '0' && c <= '9') {
                        sb.append(c);
                    }
                }
                // Returning null keeps the input unchanged, while a shorter builder replaces it:
                // pasting "12a4" inserts "124". The LengthFilter runs next and trims the result to
                // six.
                return sb.length() == end - start ? null : sb;
            }
        }, new InputFilter.LengthFilter(LENGTH)});
        // The caret, the long-press menu and the default background are turned off because onDraw
        // paints the whole look.
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        // A 44dp minimum height is applied only when the layout set none.
        if (getMinimumHeight() == 0) {
            setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics()));
        }
    }

    /** Empties the field. */
    public void clear() {
        setText("");
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The caret always stays after the last digit.
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            // setSelection calls back into this method with the end position, so the check fails
            // and the loop stops.
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The digits themselves are never drawn.
        float half = borderPaint.getStrokeWidth() / 2;
        float left = getPaddingLeft() + half, top = getPaddingTop() + half;
        float right = getWidth() - getPaddingRight() - half, bottom = getHeight() - getPaddingBottom() - half;
        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, borderPaint);
        // Example: an inner width of 300 px gives 50 px cells, and the five lines at 50 to 250
        // split them into six boxes.
        float cell = (right - left) / LENGTH;
        for (int i = 1; i < LENGTH; i++) {
            canvas.drawLine(left + cell * i, top, left + cell * i, bottom, borderPaint);
        }
        int count = getText() == null ? 0 : Math.min(LENGTH, getText().length());
        // The dot radius is an eighth of the cell's smaller side; a 50 by 132 px cell gives 6.25
        // px.
        float dot = Math.min(cell, bottom - top) / 8;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + cell * i + cell / 2, (top + bottom) / 2, dot, dotPaint);
        }
    }
}
