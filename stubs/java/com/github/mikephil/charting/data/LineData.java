// Stand-in for MPAndroidChart 2.x LineData: the x labels and the line data sets of a chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<ILineDataSet> dataSets;
    private int yValCount;

    /** Keeps both lists, not copies, and counts the y values of the data sets they hold now, as 2.x does. */
    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
        for (ILineDataSet set : dataSets) {
            yValCount += set.getEntries().size();
        }
    }

    public int getYValCount() {
        return yValCount;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
