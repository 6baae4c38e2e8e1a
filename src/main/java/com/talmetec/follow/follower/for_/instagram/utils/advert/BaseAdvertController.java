/*
 * Draws a red line chart of per-record counts on an MPAndroidChart LineChart. drawGraphic stores
 * the Realm results and calls the overridable getData, so a subclass fills yVals1, maxFollowers
 * and minFollowers. It then builds one date label per record and styles the axes around that
 * range. Every call rebuilds the labels.
 */
package com.talmetec.follow.follower.for_.instagram.utils.advert;

import android.graphics.Color;

import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseAdvertController implements IGraphic {
    /**
     * Chart points set by getData; each x index is the record's position in historyList.
     */
    protected List<Entry> yVals1;
    protected List<String> xVals;

    protected Integer maxFollowers;
    protected Integer minFollowers;

    protected RealmResults<AdvertStatistics> historyList;

    /**
     * Left empty here; subclasses override it to fill yVals1, maxFollowers and minFollowers before
     * drawGraphic reads them.
     */
    @Override
    public void getData() {
    }

    public void drawGraphic(LineChart lineChart, RealmResults<AdvertStatistics> historyList) {
        this.historyList = historyList;
        // historyList must be assigned first because getData reads it.
        getData();
        xVals = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");

        for (int i = 0; i < historyList.size(); i++) {
            // Date treats getDate as epoch milliseconds, and the pattern gives the day and short
            // month name in the default locale.
            xVals.add(sdf.format(new Date(historyList.get(i).getDate())));
        }

        LineDataSet set1 = new LineDataSet(yVals1, "");
        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);
        set1.setValueTextColor(Color.WHITE);
        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setDrawValues(false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);
        LineData data = new LineData(xVals, dataSets);

        lineChart.setData(data);
        lineChart.animateX(500);
        lineChart.setDescription("");

        //добавление нижней оси Иксов
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        XAxis botAxis = lineChart.getXAxis();
        botAxis.setTextColor(Color.WHITE);
        botAxis.setDrawGridLines(true);

        // With more than three dates the skip count is the size minus 2. For example, 5 dates skip
        // 3, so only the first and fifth dates get labels.
        if (xVals.size() > 3)
            botAxis.setLabelsToSkip(xVals.size() - 2);
        lineChart.getLegend().setEnabled(false); // remove bottom color signatures

        // выставление границ
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);

        // The axis is padded by an eighth of the range: a max of 120 and a min of 40 give 80, so
        // the axis runs from 30 to 130. When max and min are equal, the padding is 5 instead.
        Integer visibleValues = maxFollowers - minFollowers;

        if (visibleValues != 0){
            leftAxis.setAxisMaxValue(maxFollowers + visibleValues / 8f);
            leftAxis.setAxisMinValue(minFollowers - visibleValues / 8f);
        } else {
            leftAxis.setAxisMaxValue(maxFollowers + 5);
            leftAxis.setAxisMinValue(minFollowers - 5);
        }

        L.d("leftAxis.getAxisMaximum() = " + leftAxis.getAxisMaximum());
        L.d("leftAxis.getAxisMinimum() = " + leftAxis.getAxisMinimum());

        leftAxis.setDrawZeroLine(false);

        // limit lines are drawn behind data (and not on top)
        leftAxis.setDrawLimitLinesBehindData(true);

        lineChart.getXAxis().setDrawLabels(true);

        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setEnabled(false);
    }
}
