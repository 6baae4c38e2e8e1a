/*
 * Shows a saved favorite's follower-count history as an expandable list with a line chart above
 * it. onCreateView reads USER_ID from the host intent and loads the matching Favorite from the
 * default Realm. It clears the favorite's unread-follower mark in a write transaction and maps
 * each History entry to a JSON row for GuestAdapter. addHeader plots the counts with padded y
 * limits, and onResume redraws the chart once it exists. The Realm instance opened here is closed
 * in onDestroy, and the favorite and history list read from it are used only between those points.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestAdapter;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFollowByFragment extends Fragment {
    private Favorite favorite;
    private ExpandableListView historyLV;
    private GuestAdapter historyAdapter;
    private RealmList<History> historyList;
    private Realm realm;
    private LineChart lineChart;
    private View rootView;
    private String userId;
    private History history;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_history_expandble, container, false);
        // USER_ID must be a numeric string because it is parsed with Long.parseLong. A Favorite
        // with that id has to be stored, because favorite is dereferenced right after findFirst.
        userId = getActivity().getIntent().getStringExtra("USER_ID");

        historyLV = (ExpandableListView) rootView.findViewById(R.id.historyLV);
        historyLV.setEmptyView(rootView.findViewById(R.id.emptyLL));
        ((TextView) rootView.findViewById(R.id.emptyTV)).setText(R.string.history_followes_empty_desc);
        realm = Realm.getDefaultInstance();
        favorite = realm.where(Favorite.class).equalTo("id", Long.parseLong(userId)).findFirst();
        // clearNotReadFollowers changes a managed object, so it runs inside a Realm write
        // transaction.
        realm.beginTransaction();
        favorite.clearNotReadFollowers();
        realm.commitTransaction();
        historyList = favorite.getHistoryList();
        L.d("historyList = " + historyList);
        if (historyList != null) {
            List<JSONObject> followByList = new ArrayList<>();
            for (History history: historyList){
                JSONObject jsonObject = new JSONObject();
                try {
                    // created_time is in seconds: the date string is parsed to a Date, and its
                    // milliseconds are divided by 1000.
                    jsonObject.put("created_time", DateHandler.convertOnlyDateStringToDate(history.getCreateDate()).getTime()/1000);
                    // With no stored difference, the row shows only the count. Otherwise it adds
                    // whether the count fell or rose by the absolute difference: -3 reads as fewer
                    // by 3, and 4 as more by 4.
                    if(history.getDifferenceFollowed_by() == null){
                        jsonObject.put("text", history.getNewFollowed_by() + " подписчиков");
                    } else {
                        jsonObject.put("text", history.getNewFollowed_by() + " подписчиков \n" +
                                (history.getDifferenceFollowed_by() < 0 ?
                                        (" Стало меньше на " + Math.abs(history.getDifferenceFollowed_by())) :
                                        (" Стало больше на " + history.getDifferenceFollowed_by())));
                    }
                    // Every row carries the favorite's own id, username, picture and full name
                    // alongside the history text.
                    jsonObject.put("id", "" + favorite.getId());
                    jsonObject.put("username", favorite.getUsername());
                    jsonObject.put("profile_picture", favorite.getProfile_picture());
                    jsonObject.put("full_name", favorite.getFull_name());
                    followByList.add(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            historyAdapter = new GuestAdapter(getActivity(), followByList);
            L.d("HistoryMediaFragment media = " + followByList);
            // Chart errors are swallowed, so the list is still set up.
            try{
                addHeader();
            } catch (Exception e){

            }
            historyLV.setAdapter(historyAdapter);
            expandedAllGroup(historyAdapter);
        }
        return rootView;
    }

    /**
     * Builds the chart from historyList. Each entry with a follower count becomes a point at its
     * index, while entries without a count are left out but still get an x label. The y limits pad
     * the max-min range by an eighth on each side, so min 80 and max 120 give 75 to 125. A flat
     * series, for example all 100, gets 95 to 105.
     */
    private void addHeader() {
        if (historyList != null) {
            lineChart = (LineChart) rootView.findViewById(R.id.graphLC);
            lineChart.setVisibility(View.VISIBLE);
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            // The maximum starts at 0, and the minimum at null so that the first count sets it.
            Integer maxFollowers = 0;
            Integer minFollowers = null;
            for (int i = 0; i < historyList.size(); i++) {
                if (historyList.get(i).getNewFollowed_by() != null) {
                    yVals1.add(new Entry(historyList.get(i).getNewFollowed_by(), i));
                    if (historyList.get(i).getNewFollowed_by() > maxFollowers)
                        maxFollowers = historyList.get(i).getNewFollowed_by();
                    if (minFollowers == null)
                        minFollowers = historyList.get(i).getNewFollowed_by();
                    else if (historyList.get(i).getNewFollowed_by() < minFollowers)
                        minFollowers = historyList.get(i).getNewFollowed_by();
                }
            }
           // With no counts at all, both bounds stay 0 and the range falls to -5 to 5.
           if(minFollowers == null) {
              minFollowers = 0;
           }

            ArrayList<String> xVals = new ArrayList<String>();


            // One label per history entry, so the x range ends at the last entry. Labels are
            // hidden later, so their text is never displayed.
            for (int i = 0; i < historyList.size(); i++) {
                xVals.add("" + i);
            }
            LineDataSet set1;
            set1 = new LineDataSet(yVals1, "followers");
            set1.setColor(Color.RED);
            set1.setCircleColor(Color.RED);
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setDrawValues(false);
            ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
            dataSets.add(set1);
            LineData data = new LineData(xVals, dataSets);
            lineChart.setData(data);
            lineChart.animateX(500);
            lineChart.setDescription("");
            lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

            YAxis leftAxis = lineChart.getAxisLeft();
            int visibleValues = maxFollowers - minFollowers;
            if(visibleValues != 0) {
                leftAxis.setAxisMaxValue(maxFollowers + (visibleValues/8f));
                leftAxis.setAxisMinValue(minFollowers - (visibleValues/8f));
            } else {
                leftAxis.setAxisMaxValue(maxFollowers + 5);
                leftAxis.setAxisMinValue(minFollowers - 5);
            }
            L.d("leftAxis.getAxisMaximum() = " + leftAxis.getAxisMaximum());
            L.d("leftAxis.getAxisMinimum() = " + leftAxis.getAxisMinimum());

            leftAxis.setDrawZeroLine(false);
            leftAxis.setDrawLimitLinesBehindData(true);

            lineChart.getXAxis().setDrawLabels(false);
            // The right axis is disabled, so only the left axis, with the limits set above, shows
            // a scale.
            lineChart.getAxisRight().setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // lineChart is non-null only after addHeader has run once. The chart is therefore redrawn
        // on return to this fragment but never first built here.
        if (lineChart != null) {
            try{
                addHeader();
            } catch (Exception e){

            }
        }
    }

    /**
     * Expands every group, so all history rows show without a tap.
     */
    private void expandedAllGroup(GuestAdapter adapter) {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            historyLV.expandGroup(i);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm instance opened in onCreateView; favorite and historyList must not be
        // used after this.
        realm.close();
    }
}
