/*
 * Lists non-followers as the manager streams them in. onCreate sums two stored counts as the work
 * limit and starts NonFollowersManager. Each onStep batch either creates the list adapter or is
 * appended to it. Progress and completion go to the base class, and onDestroy tells the manager to
 * stop.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NonFollowersManager;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.NonFollowersAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class NonFollowersActivity extends BaseListUserActivity {

    private String userId;
    private Integer userFollows;
    private Integer userFollowedBy;
    private Integer sumOfFollows;
    /**
     * Held here so onDestroy can call setStop on the manager this activity started.
     */
    IAnalyzeManager iAnalyzeManager;
    private NonFollowersAdapter nonFollowersAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("user_id");
        userFollows = AppPreferences.Settings.getFollowersCount(getApplicationContext());
        userFollowedBy = AppPreferences.Settings.getFollowedCount(getApplicationContext());

        // This sum isn't capped; for example, 400 and 250 give a limit of 650.
        sumOfFollows = userFollows + userFollowedBy;

        L.d("NonFollowersActivity = " + userFollows + " userFollowedBy = " + userFollowedBy);

        iAnalyzeManager = new NonFollowersManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                contentLoaded();
            }


            @Override
            public void onStep(ArrayList<JSONObject> followedByUsersList) {
                // An empty list view means no items have been shown yet, so that batch builds the
                // adapter. If the first batch is empty, the next batch builds a new adapter again.
                if (friendsLV.getCount() == 0) {
                    // Create the adapter to convert the array to views
                    nonFollowersAdapter = new NonFollowersAdapter(getActivity(), 0, followedByUsersList);
                    // Attach the adapter to a ListView
                    friendsLV.setAdapter(nonFollowersAdapter);
                } else {
                    nonFollowersAdapter.addAll(followedByUsersList);
                }
                nonFollowersAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStepMap(Map<String, JSONObject> followedByUsersList) {
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> followsList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> photoList) {

            }


            @Override
            public void onProgress(double index, double size) {
                setProgress(index, size);
            }


            @Override
            public void onError() {

            }

        }, userId, sumOfFollows);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the running analysis so it stops reporting into the destroyed activity.
        iAnalyzeManager.setStop();
    }

}
