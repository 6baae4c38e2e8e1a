// Stand-in for MPAndroidChart 2.x ILineDataSet: what a LineChart reads from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    String getLabel();

    List<Entry> getEntries();

    int getColor();

    int getCircleColor();

    float getLineWidth();

    float getCircleRadius();

    boolean isDrawValuesEnabled();

    int getValueTextColor();
}
