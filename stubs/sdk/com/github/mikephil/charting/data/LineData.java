/* Stand-in for MPAndroidChart 2.x's LineData (com.github.mikephil.charting.data): x labels and line data sets. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private List<String> xVals;
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public LineData() {
        xVals = new ArrayList<>();
    }

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        if (dataSet != null) dataSets.add(dataSet);
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Number of x positions: the labels, or past the highest entry index when there are none. */
    public int getXValCount() {
        int count = xVals.size();
        for (LineDataSet set : dataSets) {
            for (Entry e : set.getYVals()) count = Math.max(count, e.getXIndex() + 1);
        }
        return count;
    }

    public int getYValCount() {
        int count = 0;
        for (LineDataSet set : dataSets) count += set.getYVals().size();
        return count;
    }

    public void setValueTextColor(int color) {
        for (LineDataSet set : dataSets) set.setValueTextColor(color);
    }

    /** Empties the values, keeping the labels. */
    public void clearValues() {
        dataSets.clear();
    }
}
