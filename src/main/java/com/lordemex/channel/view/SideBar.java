/*
 * Stacks letters evenly down the view's height and maps a touch's y back to a letter index. The
 * field choose ties both halves together: touch sets it and redraws, drawing highlights that
 * letter in bold and tints the whole bar, and lifting or cancelling resets it to -1. The listener
 * is called only when the index changes, so sliding within one letter reports it once.
 */
package com.lordemex.channel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical letter bar (A–Z and # unless setBar gives others). Touching or sliding over a letter
 * reports it once to the listener.
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * Filled by the constructor with A to Z then "#", 27 entries; setBar swaps in a copy of the
     * caller's list.
     */
    private List<String> letters = new ArrayList<>();
    private OnTouchingLetterChangedListener listener;
    /** Letter under the finger, -1 when not touched. */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) {
            letters.add(String.valueOf(c));
        }
        letters.add("#");
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** The letters to show, top to bottom; the caller invalidates. */
    public void setBar(List<String> bar) {
        letters = new ArrayList<>(bar);
        // Cleared so a highlight index from the old list cannot point past the end of the new one.
        choose = -1;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = letters.size();
        if (size == 0) {
            return;
        }
        // Each letter gets an equal slice of the inner height.
        float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / size;
        // Capped at 12sp but shrunk to 80% of a cell when letters are many or the view short, e.g.
        // 27 letters in 270px give 10px cells and 8px text.
        paint.setTextSize(Math.min(maxTextSize, cellHeight * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        if (choose >= 0) {
            canvas.drawColor(0x22000000);
        }
        float x = getWidth() / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == choose ? 0xFF1A97E4 : 0xFF666666);
            paint.setFakeBoldText(i == choose);
            float cy = getPaddingTop() + cellHeight * i + cellHeight / 2;
            canvas.drawText(letters.get(i), x, cy - (fm.ascent + fm.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int size = letters.size();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // An empty bar or a zero inner height is skipped so the index below is not
                // computed by dividing by zero; the touch is still consumed.
                if (size == 0 || height <= 0) {
                    return true;
                }
                // The y past the top padding as a fraction of the inner height, times the count;
                // e.g. y 135 in 270px with 27 letters gives 13.5, cut to 13. The cast truncates
                // toward zero, so a y just above the padding still maps to 0.
                int index = (int) ((event.getY() - getPaddingTop()) / height * size);
                // Indexes outside the list keep the last choice, and the same index is never
                // reported twice in a row.
                if (index != choose && index >= 0 && index < size) {
                    choose = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters.get(index));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                return true;
        }
        // Other actions are consumed too, so the bar keeps receiving the whole gesture.
        return true;
    }
}
