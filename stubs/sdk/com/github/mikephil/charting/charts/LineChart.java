/*
 * Stand-in for MPAndroidChart 2.x's LineChart (com.github.mikephil.charting.charts): a plain view that keeps
 * its LineData and draws it (axes, grid, labels, lines, fill, circles, legend) as set. It shows at most the
 * visible x range and drags sideways through the rest; a tap selects the nearest entry, calls the
 * value-selected listener and draws the marker view there. Scaling is kept as a setting only.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {

    private LineData mData;
    private String mNoDataText = "No chart data available.";
    private String mNoDataTextDescription;
    private String mDescription = "Description";
    private boolean mTouchEnabled = true, mDragEnabled = true;
    private boolean mScaleXEnabled = true, mScaleYEnabled = true, mDoubleTapToZoomEnabled = true; // kept only
    private boolean mDrawMarkerViews = true;
    private float mVisibleXRangeMaximum;
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(), mAxisRight = new YAxis();
    private OnChartValueSelectedListener mSelectionListener;
    private MarkerView mMarkerView;
    private Highlight mHighlight;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final int mTouchSlop;
    private float mOffset; // first shown x index
    private float mDownX, mDownOffset;
    private boolean mDragging;
    // geometry of the last draw, for touches
    private float mLeft, mTop, mRight, mBottom, mRange = 1, mYMin, mYMax = 1;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- settings ----

    public void setNoDataText(String text) {
        mNoDataText = text;
        invalidate();
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * These flags are only stored, because this stub has no pinch or double-tap zoom, whereas
     * MPAndroidChart zooms by touch while they are on.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    public void setDrawMarkerViews(boolean enabled) {
        mDrawMarkerViews = enabled;
    }

    /**
     * range() reads this again at every draw and drag, so it may be set before or after setData.
     * MPAndroidChart works it out from the data already set, so there it has to follow setData.
     */
    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        invalidate();
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        mSelectionListener = l;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    // ---- data ----

    public void setData(LineData data) {
        mData = data;
        mHighlight = null;
        mOffset = 0;
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    /** Drops the values, keeping the data object and its labels. */
    public void clearValues() {
        if (mData != null) mData.clearValues();
        mHighlight = null;
        invalidate();
    }

    /** Drops the data. */
    public void clear() {
        mData = null;
        mHighlight = null;
        invalidate();
    }

    private boolean isEmpty() {
        return mData == null || mData.getYValCount() == 0;
    }

    private int xCount() {
        return mData == null ? 0 : mData.getXValCount();
    }

    /** Shown x span in index units. */
    private float range() {
        float all = Math.max(1, xCount() - 1);
        return mVisibleXRangeMaximum > 0 ? Math.min(all, mVisibleXRangeMaximum) : all;
    }

    private float xPos(float index) {
        return mLeft + (index - mOffset) * (mRight - mLeft) / mRange;
    }

    private float yPos(float val) {
        return mBottom - (val - mYMin) * (mBottom - mTop) / (mYMax - mYMin);
    }

    // ---- touch ----

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnabled || isEmpty()) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                computeGeometry();
                mDownX = ev.getX();
                mDownOffset = mOffset;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (mDragEnabled && (mDragging || Math.abs(dx) > mTouchSlop) && range() < xCount() - 1) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    float perIndex = (mRight - mLeft) / mRange;
                    mOffset = Math.max(0, Math.min(xCount() - 1 - range(), mDownOffset - dx / perIndex));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) select(ev.getX(), ev.getY());
                mDragging = false;
                return true;
            default:
                mDragging = false;
                return true;
        }
    }

    /** Highlights the entry nearest the touch (x first, then y) and tells the listener. */
    private void select(float x, float y) {
        if (!computeGeometry()) return;
        int index = Math.round(mOffset + (x - mLeft) * mRange / (mRight - mLeft));
        Entry best = null;
        int bestSet = -1;
        float bestDist = Float.MAX_VALUE;
        List<LineDataSet> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            if (!sets.get(s).isHighlightEnabled()) continue;
            for (Entry e : sets.get(s).getYVals()) {
                float dist = Math.abs(e.getXIndex() - index) * 100000f + Math.abs(yPos(e.getVal()) - y);
                if (dist < bestDist) {
                    bestDist = dist;
                    best = e;
                    bestSet = s;
                }
            }
        }
        // Tapping the entry that is already highlighted selects it again and calls
        // onValueSelected. MPAndroidChart instead clears a repeated highlight and calls
        // onNothingSelected.
        if (best == null) {
            mHighlight = null;
            if (mSelectionListener != null) mSelectionListener.onNothingSelected();
        } else {
            mHighlight = new Highlight(best.getXIndex(), bestSet);
            if (mSelectionListener != null) mSelectionListener.onValueSelected(best, bestSet, mHighlight);
        }
        invalidate();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float textSize = 10 * mDensity;
        mPaint.setTextSize(textSize);
        if (isEmpty()) {
            drawText(canvas, mNoDataText, getWidth() / 2f, getHeight() / 2f, Color.rgb(247, 189, 51), Paint.Align.CENTER);
            if (mNoDataTextDescription != null) {
                drawText(canvas, mNoDataTextDescription, getWidth() / 2f, getHeight() / 2f + textSize * 1.5f,
                        Color.rgb(247, 189, 51), Paint.Align.CENTER);
            }
            return;
        }
        if (!computeGeometry()) return;
        float pad = 8 * mDensity;
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        drawYAxis(canvas, mAxisLeft, mLeft - pad / 2, Paint.Align.RIGHT);
        drawYAxis(canvas, mAxisRight, mRight + pad / 2, Paint.Align.LEFT);
        if (mXAxis.isEnabled()) drawXAxis(canvas, xBottom ? mBottom + textSize * 1.3f : mTop - textSize * 0.5f);

        int save = canvas.save();
        canvas.clipRect(mLeft - 6 * mDensity, mTop - 6 * mDensity, mRight + 6 * mDensity, mBottom + 6 * mDensity);
        for (LineDataSet set : mData.getDataSets()) drawSet(canvas, set);
        canvas.restoreToCount(save);

        drawLegend(canvas, getHeight() - getPaddingBottom() - pad / 2);
        if (mDescription != null) {
            drawText(canvas, mDescription, getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad / 2,
                    Color.BLACK, Paint.Align.RIGHT);
        }
        drawHighlight(canvas);
    }

    /** Value range and content rectangle for the current data and size; false when nothing can be drawn. */
    private boolean computeGeometry() {
        if (isEmpty()) return false;
        float textSize = 10 * mDensity;
        mPaint.setTextSize(textSize);
        float dataMin = Float.MAX_VALUE, dataMax = -Float.MAX_VALUE;
        for (LineDataSet set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                dataMin = Math.min(dataMin, e.getVal());
                dataMax = Math.max(dataMax, e.getVal());
            }
        }
        // Every data set is drawn against the left axis's range, and the right axis repeats the
        // same labels. MPAndroidChart gives each axis its own range and draws each set against the
        // axis it depends on.
        float[] yr = mAxisLeft.range(dataMin, dataMax);
        mYMin = yr[0];
        mYMax = yr[1];
        mRange = range();
        mOffset = Math.max(0, Math.min(xCount() - 1 - mRange, mOffset));

        float pad = 8 * mDensity;
        boolean xBottom = mXAxis.getPosition() != XAxis.XAxisPosition.TOP;
        float labelWidth = mPaint.measureText(label(mYMax)) + pad;
        mLeft = getPaddingLeft() + pad + (mAxisLeft.isEnabled() ? labelWidth : 0);
        mRight = getWidth() - getPaddingRight() - pad - (mAxisRight.isEnabled() ? labelWidth : 0);
        mTop = getPaddingTop() + pad + (mXAxis.isEnabled() && !xBottom ? textSize * 1.5f : 0);
        mBottom = getHeight() - getPaddingBottom() - pad - textSize * 1.5f
                - (mXAxis.isEnabled() && xBottom ? textSize * 1.5f : 0);
        return mRight > mLeft && mBottom > mTop;
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float x, Paint.Align align) {
        if (!axis.isEnabled()) return;
        // There are always six labels at five equal steps of the range, with no rounding to neat
        // intervals. MPAndroidChart picks rounded steps from the axis's label count.
        int steps = 5;
        for (int i = 0; i <= steps; i++) {
            float val = mYMin + (mYMax - mYMin) * i / steps;
            float y = yPos(val);
            if (axis.isDrawGridLinesEnabled()) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(1);
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(mLeft, y, mRight, y, mPaint);
            }
            drawText(canvas, label(val), x, y + mPaint.getTextSize() / 3, axis.getTextColor(), align);
        }
    }

    private void drawXAxis(Canvas canvas, float y) {
        List<String> labels = mData.getXVals();
        // The step is fixed at the space setting plus one, and overlapping labels are not checked.
        // MPAndroidChart widens the step by itself when labels would collide.
        int step = mXAxis.getSpaceBetweenLabels() + 1;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.GRAY);
        canvas.drawLine(mLeft, mBottom, mRight, mBottom, mPaint);
        int first = (int) Math.floor(mOffset), last = (int) Math.ceil(mOffset + mRange);
        for (int i = first; i <= last && i < labels.size(); i++) {
            float x = xPos(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                mPaint.setColor(Color.LTGRAY);
                canvas.drawLine(x, mTop, x, mBottom, mPaint);
            }
            if (i % step != 0 || x < mLeft - 1 || x > mRight + 1) continue;
            Paint.Align align = Paint.Align.CENTER;
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                if (i == first) align = Paint.Align.LEFT;
                else if (i == last) align = Paint.Align.RIGHT;
            }
            drawText(canvas, labels.get(i), x, y, mXAxis.getTextColor(), align);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getYVals();
        if (entries.isEmpty()) return;
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) line.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
            else line.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(xPos(entries.get(entries.size() - 1).getXIndex()), mBottom);
            fill.lineTo(xPos(entries.get(0).getXIndex()), mBottom);
            fill.close();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(set.getFillColor());
            canvas.drawPath(fill, mPaint);
        }
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
        mPaint.setColor(set.getColor());
        canvas.drawPath(line, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        float r = set.getCircleSize() * mDensity;
        for (Entry e : entries) {
            float x = xPos(e.getXIndex()), y = yPos(e.getVal());
            mPaint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, r, mPaint);
            if (set.isDrawCircleHoleEnabled()) {
                mPaint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, r / 2, mPaint);
            }
            if (set.isDrawValuesEnabled()) {
                mPaint.setTextSize(set.getValueTextSize() * mDensity);
                drawText(canvas, label(e.getVal()), x, y - r * 1.5f, set.getValueTextColor(), Paint.Align.CENTER);
                mPaint.setTextSize(10 * mDensity);
            }
        }
    }

    private void drawLegend(Canvas canvas, float y) {
        float x = mLeft, size = 8 * mDensity;
        for (LineDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            if (mLegend.getForm() == Legend.LegendForm.LINE) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(3 * mDensity);
                canvas.drawLine(x, y - size / 2, x + size * 2, y - size / 2, mPaint);
                x += size * 2;
            } else if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x + size / 2, y - size / 2, size / 2, mPaint);
                x += size;
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawRect(x, y - size, x + size, y, mPaint);
                x += size;
            }
            String label = set.getLabel() == null ? "" : set.getLabel();
            drawText(canvas, label, x + size / 2, y, mLegend.getTextColor(), Paint.Align.LEFT);
            x += size + mPaint.measureText(label) + size * 2;
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSets().size()) return;
        LineDataSet set = mData.getDataSets().get(mHighlight.getDataSetIndex());
        Entry entry = null;
        for (Entry e : set.getYVals()) {
            if (e.getXIndex() == mHighlight.getXIndex()) entry = e;
        }
        if (entry == null) return;
        float x = xPos(entry.getXIndex()), y = yPos(entry.getVal());
        if (x < mLeft - 1 || x > mRight + 1) return;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(set.getHighLightColor());
        canvas.drawLine(x, mTop, x, mBottom, mPaint);
        canvas.drawLine(mLeft, y, mRight, y, mPaint);
        if (mDrawMarkerViews && mMarkerView != null) {
            mMarkerView.refreshContent(entry, mHighlight);
            mMarkerView.draw(canvas, x, y);
        }
    }

    private void drawText(Canvas canvas, String text, float x, float y, int color, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        mPaint.setTextAlign(align);
        canvas.drawText(text, x, y, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
    }

    private static String label(float val) {
        return val == (long) val ? String.valueOf((long) val) : String.format("%.1f", val);
    }
}
