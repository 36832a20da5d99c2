/*
 * One ValueAnimator moves fraction from 0 to 1 over DURATION ms and redraws on each update; onDraw
 * turns fraction into a partial arc and then a partial tick path. started guards the single run
 * and hides the drawing until it begins, and done lets late listeners be told at once.
 */
package com.lordemex.channel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Success mark: loadCircle draws a circle round once and then a tick inside it, and tells the
 * listeners when done. It runs once; a listener added after the end is told at once.
 */
public class LoadingCircleView extends View {

    public interface OnDoneCircleAnimListner {
        void onCircleDone();
    }

    private static final long DURATION = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Path tick = new Path();
    private final List<OnDoneCircleAnimListner> listeners = new ArrayList<>();
    /** 0..1: the first 0.7 draws the circle, the rest the tick. */
    private float fraction;
    private boolean started;
    private boolean done;

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
        paint.setColor(0xFF1A97E4);
    }

    public boolean isStarted() {
        return started;
    }

    public void loadCircle() {
        if (started) {
            return;
        }
        started = true;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to exactly 1 so the final frame shows the whole mark, whatever value the
                // last update had.
                fraction = 1f;
                done = true;
                invalidate();
                // Iterating over a copy lets a listener add another listener during the callback
                // without a ConcurrentModificationException.
                for (OnDoneCircleAnimListner l : new ArrayList<>(listeners)) {
                    l.onCircleDone();
                }
            }
        });
        animator.start();
    }

    public void addCircleAnimatorEndListner(OnDoneCircleAnimListner listener) {
        listeners.add(listener);
        if (done) {
            // Once the run has ended, the new listener is called right away on the caller's
            // thread.
            listener.onCircleDone();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started) {
            return;
        }
        float stroke = paint.getStrokeWidth();
        // size is the side of the largest square inside the padding, less one stroke, so the whole
        // stroke stays inside the view; for example, 100x80 px of content and a 6 px stroke give a
        // size of 74.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        // left and top centre that square, using half a stroke of inset plus half the spare room;
        // in the example, left is paddingLeft + 3 + 10 and top is paddingTop + 3.
        float left = getPaddingLeft() + stroke / 2 + (getWidth() - getPaddingLeft() - getPaddingRight() - stroke - size) / 2;
        float top = getPaddingTop() + stroke / 2 + (getHeight() - getPaddingTop() - getPaddingBottom() - stroke - size) / 2;
        oval.set(left, top, left + size, top + size);
        // The sweep starts at the top (-90 degrees) and reaches 360 when fraction hits 0.7, so a
        // fraction of 0.35 draws half the circle.
        canvas.drawArc(oval, -90, 360 * Math.min(1f, fraction / 0.7f), false, paint);
        if (fraction > 0.7f) {
            // The tick: down-right from the left, then up to the right; drawn in proportion.
            float t = (fraction - 0.7f) / 0.3f;
            float x1 = left + size * 0.27f, y1 = top + size * 0.52f;
            float x2 = left + size * 0.44f, y2 = top + size * 0.68f;
            float x3 = left + size * 0.74f, y3 = top + size * 0.36f;
            // The path is rebuilt on every frame from the current size, so a resize during the run
            // is followed.
            tick.reset();
            tick.moveTo(x1, y1);
            // t maps the last 0.3 of fraction onto 0..1. Its first 0.4 draws the short leg toward
            // (x2, y2) and the rest draws the long leg; for example, fraction 0.85 gives t 0.5,
            // which is k of about 0.17 along the second leg.
            if (t < 0.4f) {
                float k = t / 0.4f;
                tick.lineTo(x1 + (x2 - x1) * k, y1 + (y2 - y1) * k);
            } else {
                float k = (t - 0.4f) / 0.6f;
                tick.lineTo(x2, y2);
                tick.lineTo(x2 + (x3 - x2) * k, y2 + (y3 - y2) * k);
            }
            canvas.drawPath(tick, paint);
        }
    }
}
