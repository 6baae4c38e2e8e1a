// Stand-in for MPAndroidChart 2.x LineChart: a View that draws its data sets as lines over x labels.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "Description";
    private float phaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    /** True without data or when the data counted no y values; the chart then draws no line. */
    public boolean isEmpty() {
        return data == null || data.getYValCount() <= 0;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Reveals the lines from left to right over the given milliseconds. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without data this stub draws nothing; the library chart writes its no-data text instead.
        if (isEmpty() || data.getDataSets() == null) {
            return;
        }
        float textSize = 10f * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        float pad = textSize * 1.5f;
        float left = axisLeft.isEnabled() ? pad * 3 : pad;
        float right = getWidth() - (axisRight.isEnabled() ? pad * 3 : pad);
        float top = pad;
        float bottom = getHeight() - pad * 2;
        if (right <= left || bottom <= top) {
            return;
        }

        float min = axisLeft.getAxisMinimum();
        float max = axisLeft.getAxisMaximum();
        if (Float.isNaN(min) || Float.isNaN(max)) {
            float dataMin = Float.MAX_VALUE;
            float dataMax = -Float.MAX_VALUE;
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    dataMin = Math.min(dataMin, e.getVal());
                    dataMax = Math.max(dataMax, e.getVal());
                }
            }
            if (dataMin > dataMax) {
                dataMin = 0f;
                dataMax = 1f;
            }
            min = Float.isNaN(min) ? dataMin : min;
            max = Float.isNaN(max) ? dataMax : max;
        }
        if (max <= min) {
            max = min + 1f;
        }
        List<String> xVals = data.getXVals();
        int xCount = xVals == null ? 0 : xVals.size();
        float xStep = (right - left) / Math.max(1, xCount - 1);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(Color.LTGRAY);
        if (xAxis.isDrawGridLinesEnabled()) {
            for (int i = 0; i < xCount; i++) {
                canvas.drawLine(left + i * xStep, top, left + i * xStep, bottom, paint);
            }
        }
        if (axisLeft.isDrawZeroLineEnabled() && min < 0 && max > 0) {
            float zeroY = bottom - (0 - min) / (max - min) * (bottom - top);
            canvas.drawLine(left, zeroY, right, zeroY, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getTextColor());
            // Only the rounded top and bottom values are labelled here; the library spreads
            // several labels along the axis, and this stub draws no right-axis labels at all.
            canvas.drawText(String.valueOf(Math.round(max)), 0, top + textSize / 2, paint);
            canvas.drawText(String.valueOf(Math.round(min)), 0, bottom, paint);
        }
        if (xAxis.isDrawLabelsEnabled()) {
            paint.setColor(xAxis.getTextColor());
            float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? bottom + textSize * 1.2f : textSize;
            for (int i = 0; i < xCount; i += xAxis.getLabelsToSkip() + 1) {
                canvas.drawText(xVals.get(i), left + i * xStep - textSize, labelY, paint);
            }
        }

        float revealX = left + (right - left) * phaseX;
        for (ILineDataSet set : data.getDataSets()) {
            float lastX = 0;
            float lastY = 0;
            boolean first = true;
            for (Entry e : set.getEntries()) {
                float x = left + e.getXIndex() * xStep;
                if (x > revealX) {
                    break;
                }
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                paint.setColor(set.getColor());
                paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
                if (!first) {
                    canvas.drawLine(lastX, lastY, x, y, paint);
                }
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * getResources().getDisplayMetrics().density, paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(String.valueOf(e.getVal()), x, y - textSize / 2, paint);
                }
                lastX = x;
                lastY = y;
                first = false;
            }
        }

        if (description != null && description.length() > 0) {
            paint.setColor(Color.GRAY);
            canvas.drawText(description, right - paint.measureText(description), getHeight() - textSize / 2, paint);
        }
        if (legend.isEnabled()) {
            float legendX = left;
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(legendX, getHeight() - textSize, legendX + textSize / 2, getHeight() - textSize / 2, paint);
                legendX += textSize;
                canvas.drawText(set.getLabel(), legendX, getHeight() - textSize / 2, paint);
                legendX += paint.measureText(set.getLabel()) + textSize;
            }
        }
    }
}
