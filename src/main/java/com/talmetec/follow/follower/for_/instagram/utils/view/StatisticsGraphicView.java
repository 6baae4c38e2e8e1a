/*
 * Compound view that pairs an icon and a description with a LineChart inflated from
 * layout_statistics_graphic. setParams stores the Realm history and a BaseAdvertController, fills
 * in the icon and text, then draws at once by handing the chart and history to the controller. The
 * controller's subclass decides which count is plotted, and each call redraws with the new data.
 */
package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.utils.advert.BaseAdvertController;
import com.github.mikephil.charting.charts.LineChart;

import io.realm.RealmResults;

public class StatisticsGraphicView extends LinearLayout {
    private Context context;
    private ImageView iconIV;
    private TextView descriptionTV;
    private LineChart lineChart;

    private BaseAdvertController controller;
    private RealmResults<AdvertStatistics> historyList;

    public StatisticsGraphicView(Context context) {
        super(context);
    }

    /**
     * Only this XML constructor inflates the layout, so setParams needs a view built this way.
     */
    public StatisticsGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponents();
    }

    private void initComponents() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_statistics_graphic, this);

        lineChart = (LineChart) findViewById(R.id.graphLC);
        iconIV = (ImageView) findViewById(R.id.iconIV);
        descriptionTV = (TextView) findViewById(R.id.descriptionTV);
    }

    public void setParams(RealmResults<AdvertStatistics> historyList, Drawable icon, String description, BaseAdvertController controller) {
        // The controller and history must be stored before drawGraphic, which reads both fields.
        this.controller = controller;

        iconIV.setImageDrawable(icon);
        descriptionTV.setText(description);

        this.historyList = historyList;

        drawGraphic();
    }

    private void drawGraphic() {
        // The controllers shown rebuild their entries and bounds on every call, so repeated
        // setParams calls do not pile up points.
        controller.drawGraphic(lineChart, historyList);
    }
}
