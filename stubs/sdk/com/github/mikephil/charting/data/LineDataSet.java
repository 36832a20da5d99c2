/* Stand-in for MPAndroidChart 2.x's LineDataSet (com.github.mikephil.charting.data): entries and how to draw them. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private List<Entry> entries;
    private String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int fillColor = color;
    private int valueTextColor = Color.BLACK;
    private float valueTextSize = 10f;
    private float cubicIntensity = 0.2f;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private boolean drawFilled;
    private boolean drawCircleHole = true;
    private boolean highlightEnabled = true;
    private boolean drawValues = true;
    private int highLightColor = Color.rgb(255, 187, 115);

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals == null ? new ArrayList<Entry>() : yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        axisDependency = dependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTextSize(float size) {
        // The size is stored as given, while the library converts it from dp to pixels.
        valueTextSize = size;
    }

    public void setCubicIntensity(float intensity) {
        // Any value is kept as given, while the library clamps the intensity to between 0.05 and
        // 1.
        cubicIntensity = intensity; // kept; the stand-in draws straight segments
    }

    public void setLineWidth(float width) {
        // The width is stored as given, while the library clamps it to between 0.2 and 10 dp and
        // converts it to pixels.
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        // The size is stored as given, while the library converts it from dp to pixels.
        circleSize = size;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public void setDrawCircleHole(boolean hole) {
        drawCircleHole = hole;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public boolean isHighlightEnabled() {
        return highlightEnabled;
    }

    public void setDrawValues(boolean draw) {
        drawValues = draw;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    // read by the chart

    public int getCircleColor() {
        return circleColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public int getHighLightColor() {
        return highLightColor;
    }
}
