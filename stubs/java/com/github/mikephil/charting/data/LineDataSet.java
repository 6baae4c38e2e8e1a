// Stand-in for MPAndroidChart 2.x LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private int color = Color.BLUE;
    private int circleColor = Color.BLUE;
    private int valueTextColor = Color.BLACK;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public List<Entry> getEntries() {
        return entries;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setLineWidth(float lineWidth) {
        // Any width is kept here; the library clamps it to 0.2 to 10 dp.
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
