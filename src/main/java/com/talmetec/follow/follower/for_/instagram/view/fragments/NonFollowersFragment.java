/*
 * Shows the accounts found by NonFollowersManager for the signed-in user, filling the list view of
 * the base tab fragment as batches arrive. onCreateView reads the user id and two counts from
 * AppPreferences and starts the manager with the sum of those counts. It then lets
 * AbstractTabFragment build the view. Batches arrive at onStep, progress goes to setProgress,
 * completion goes to contentLoaded, and onDestroy stops the manager.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NonFollowersManager;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.adapters.NonFollowersAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class NonFollowersFragment extends AbstractTabFragment {

    private NonFollowersAdapter nonFollowersAdapter;
    private IAnalyzeManager iAnalyzeManager;
    /**
     * Total passed as the last argument of runWithContext; it is set once in onCreateView.
     */
    private int sumOfFollows;

    public NonFollowersFragment(){

    }

    public static NonFollowersFragment getInstance() {
        Bundle args = new Bundle();
        NonFollowersFragment fragment = new NonFollowersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = AppPreferences.getMyId(getContext());
        userFollows = AppPreferences.Settings.getFollowersCount(getContext());
        userFollowedBy = AppPreferences.Settings.getFollowedCount(getContext());
        // For example, stored counts of 120 and 80 give 200.
        sumOfFollows = userFollows + userFollowedBy;

        L.d("NonFollowersActivity = " + userFollows+" userFollowedBy = "+userFollowedBy);

        iAnalyzeManager = new NonFollowersManager();
        iAnalyzeManager.runWithContext(getContext(), new OnAnalyticListener() {
            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                // An empty list view means no batch has been shown yet, so the first batch builds
                // the adapter around dataList and later batches are appended to it. A batch that
                // arrives empty leaves the count at zero, so the next batch builds a new adapter
                // again.
                if (fragmentFollowLV.getCount()==0){
                    //first step: put the list set in adapter
                    nonFollowersAdapter = new NonFollowersAdapter(getActivity(), 0, dataList);
                    //set adapter to list view
                    fragmentFollowLV.setAdapter(nonFollowersAdapter);
                } else {
                    //add all other follows to the list
                    nonFollowersAdapter.addAll(dataList);
                }
                //inform adapter that item set changed
                nonFollowersAdapter.notifyDataSetChanged();
            }


            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {

            }

            @Override
            public void onSuccess() {
                //hide progress
                contentLoaded();
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // Passes both values unchanged to the base class progress display.
                setProgress(indexUser, lengthUser);
            }

            @Override
            public void onError() {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }
        }, userId, sumOfFollows);

        // The base class creates and returns the view; the manager has already been started above
        // with the fields set here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the manager started in onCreateView once the fragment is destroyed.
        iAnalyzeManager.setStop();
    }
}
