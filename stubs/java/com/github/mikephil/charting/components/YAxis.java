// Stand-in for MPAndroidChart 2.x YAxis: the bounds and looks of a value axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class YAxis {
    private float axisMaximum = Float.NaN;
    private float axisMinimum = Float.NaN;
    private boolean drawZeroLine = true;
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public void setAxisMaxValue(float max) {
        this.axisMaximum = max;
    }

    /** The value given to setAxisMaxValue; NaN while none is set (the chart then fits its data). */
    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMinValue(float min) {
        this.axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setDrawZeroLine(boolean drawZeroLine) {
        this.drawZeroLine = drawZeroLine;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    /** This stand-in draws no limit lines, so their order against the data does not matter. */
    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
