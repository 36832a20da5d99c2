/* Stand-in for MPAndroidChart 2.x's YAxis (com.github.mikephil.charting.components). */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private Float axisMax, axisMin;
    private boolean startAtZero = true;

    public void setAxisMaxValue(float max) {
        axisMax = max;
    }

    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** The axis range for data between dataMin and dataMax: set limits win, else the data (from 0 if asked). */
    public float[] range(float dataMin, float dataMax) {
        float min = axisMin != null ? axisMin : (startAtZero ? Math.min(0, dataMin) : dataMin);
        float max = axisMax != null ? axisMax : dataMax;
        if (max <= min) max = min + 1;
        return new float[]{min, max};
    }
}
