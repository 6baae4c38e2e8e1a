/*
 * Shows the accounts followed by the user named in the host activity's intent, as gathered by
 * CommonFollowManager. onCreateView creates the manager and reads user_id and user_follows from
 * the intent. It then starts the run through getUserFollows and lets AbstractTabFragment build the
 * view. Each batch goes to the base class setAdapter, progress goes to setProgress and success
 * goes to contentLoaded. An error or onDestroy stops the manager.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.CommonFollowManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OverallFollowsFragment extends AbstractTabFragment {

    /**
     * Created in onCreateView, and onDestroy and onError call setStop on it.
     */
    IAnalyzeManager iAnalyzeManager;

    public static OverallFollowsFragment getInstance() {
        Bundle args = new Bundle();
        OverallFollowsFragment fragment = new OverallFollowsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        iAnalyzeManager = new CommonFollowManager();

        userId = getActivity().getIntent().getStringExtra("user_id");
        // The intent keys here are lower case, unlike the USER_ID key used by the history
        // fragments; a missing count falls back to 1.
        userFollows = getActivity().getIntent().getIntExtra("user_follows", 1);

        getUserFollows();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iAnalyzeManager.setStop();
    }

    //get all user follows
    public void getUserFollows() {
        // Needs iAnalyzeManager, userId and userFollows to be set first, as onCreateView does;
        // userFollows is passed as the last argument.
        iAnalyzeManager.runWithContext(getActivity(),new OnAnalyticListener() {
            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                L.d("commonFriendsAct = "+dataList.size());
                // setAdapter and adapter come from the base class: every batch is passed to
                // setAdapter, then setBadgeVisibility is called on the resulting adapter.
                setAdapter(dataList);
                adapter.setBadgeVisibility();
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                L.d("fragmentDataMap = "+dataMap.size());
            }

            @Override
            public void onSuccess() {
                //hide progress
                contentLoaded();
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                L.d("progress = "+indexUser+" "+lengthUser);
                setProgress(indexUser, lengthUser);
            }

            @Override
            public void onError() {
                // On error the run is stopped; nothing is shown to the user and contentLoaded is
                // not called.
                iAnalyzeManager.setStop();
            }

        }, userId, userFollows);
    }

}
