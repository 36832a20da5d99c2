/*
 * Draws a circular progress indicator. The constructor reads colours, stroke width, text size,
 * max, the text flag and the style from XML attributes, falling back to defaults. setProgress
 * clamps and stores the value, then asks for a redraw. On each pass onDraw derives the radius from
 * the view's size and paints the base ring, the optional percentage and the progress sweep. One
 * Paint and one RectF are reused across draws.
 */
package com.lordemex.channel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lordemex.channel.R;

/**
 * Round progress: a ring in roundColor with the progress drawn over it in roundProgressColor,
 * as an arc (style STROKE) or a pie (FILL), and the percentage in the middle when
 * textIsDisplayable (STROKE only).
 */
public class RoundProgressBar extends View {

    /**
     * The style attribute value for the arc look; any other value draws the filled pie.
     */
    private static final int STROKE = 0;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int roundColor;
    private int roundProgressColor;
    private float roundWidth;
    private int textColor;
    private float textSize;
    private int max;
    private boolean textIsDisplayable;
    private int style;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFE5E5E5);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF508CEE);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF508CEE);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        // max is kept at least 1, so the divisions in onDraw never divide by zero.
        max = Math.max(1, a.getInteger(R.styleable.RoundProgressBar_max, 100));
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
        a.recycle();
    }

    /** Without a size from the layout (wrap_content), the ring is 48dp across. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /** Progress out of max (100 unless the layout says otherwise), clamped to 0..max. */
    public synchronized void setProgress(int progress) {
        // With max 100, setProgress(150) stores 100 and -5 stores 0; postInvalidate lets this be
        // called from a worker thread.
        this.progress = Math.max(0, Math.min(max, progress));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The stroke straddles the circle, so half its width is subtracted to keep it inside the
        // view: a 96px square with an 8px stroke gives radius 44, and the stroke spans 40 to 48
        // from the centre.
        float radius = Math.min(cx, cy) - roundWidth / 2;
        // A view smaller than its own stroke draws nothing.
        if (radius <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        // The cast truncates: progress 1 of max 3 shows 33%.
        int percent = (int) (progress * 100f / max);
        if (textIsDisplayable && style == STROKE) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Shifting the baseline by half of ascent plus descent centres the glyphs vertically
            // on cy.
            canvas.drawText(percent + "%", cx, cy - (fm.ascent + fm.descent) / 2, paint);
        }

        paint.setColor(roundProgressColor);
        paint.setStrokeWidth(roundWidth);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // For example, progress 25 of 100 gives 90 degrees, drawn clockwise from -90, which is 12
        // o'clock.
        float sweep = 360f * progress / max;
        if (style == STROKE) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(oval, -90, sweep, false, paint);
        } else if (progress != 0) {
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawArc(oval, -90, sweep, true, paint);
        }
    }
}
