/*
 * Runs a DelAllLikesManager over the signed-in account and shows its progress; the account id
 * comes from AppPreferences. The manager reports back through OnAnalyticListener. Progress and
 * completion are forwarded with runOnUiThread, where setProgress moves the bar and contentLoaded
 * plus a finished message end the run. The per-step callbacks only log and errors are ignored, so
 * if the run fails the screen keeps its last progress.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.DelAllLikesManager;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ClearOutLikesActivity extends BaseListUserActivity {
    private TextView emptyTitleTV;
    private LinearLayout emptyLL;
    private IAnalyzeManager iAnalyzeManager;
    private int step;
    private int lenght;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_out_likes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.enableHomeUpBack();
        emptyTitleTV = findViewById(R.id.emptyTitleTV);
        emptyLL = findViewById(R.id.emptyLL);

        initOnStepProgressBar();
        // The empty area stays visible for the whole run because it holds the status title that
        // onSuccess rewrites.
        emptyLL.setVisibility(View.VISIBLE);
        iAnalyzeManager = new DelAllLikesManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // Posted with runOnUiThread so the view changes run on the UI thread, whichever
                // thread the manager calls from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLoaded();
                        emptyTitleTV.setText(getActivity().getResources().getString(R.string.del_all_likes_finished));
                    }
                });

            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                L.d("my_final_list " + dataList);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                L.d("mapSize " + dataMap.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {
            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
            }

            @Override
            public void onProgress(final double indexUser, final double lengthUser) {
                // The doubles are truncated when stored, so 3.9 becomes 3. setProgress still
                // receives the unmodified values.
                step = (int) indexUser;
                lenght = (int) lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(indexUser, lengthUser);
                    }
                });

            }

            @Override
            public void onError() {

            }
        }, AppPreferences.getMyId(getActivity()),0);

    }
}
