/*
 * Shows the friends of the user given by "user_id", as worked out by a FriendsManager. The follows
 * and followed-by counts from the extras are added up, and the total is passed to the manager with
 * the user id. Each step result goes to setAdapter with badges shown, progress goes to setProgress
 * and success calls contentLoaded. onDestroy calls setStop on the manager.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FriendsManager;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class FriendsActivity extends BaseListUserActivity {
    private String userId;
    private Integer sumOfFollows;
    private Integer userFollowedBy;
    private Integer userFollows;
    IAnalyzeManager iAnalyzeManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("user_id");
        // A missing count extra defaults to 1, so with neither extra present the sum passed on is
        // 2, and with 100 and 250 it is 350.
        userFollows = getIntent().getIntExtra("user_follows", 1);
        userFollowedBy = getIntent().getIntExtra("user_followed_by", 1);
        // The sum is passed as the manager's last argument.
        sumOfFollows = (userFollows + userFollowedBy);
        iAnalyzeManager = new FriendsManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                    contentLoaded();

            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                // Each step's list goes to setAdapter first; setBadgeVisibility is then called on
                // the adapter that call set up, so the order matters.
                setAdapter(dataList);
                adapter.setBadgeVisibility();

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                setProgress(indexUser, lengthUser);
            }

            @Override
            public void onError() {

            }
        }, userId, sumOfFollows);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iAnalyzeManager.setStop();
    }
}
