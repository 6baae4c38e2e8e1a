/*
 * Runs a follower analysis for the user named in the host activity's intent and streams its
 * results into this tab. onCreateView reads the user id and the two counts from the intent,
 * creates the manager and starts it via getFriends. Batches reach the tab's adapter through
 * onStep, progress reaches setProgress, and completion reaches contentLoaded. onDestroy tells the
 * manager to stop.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.CommonFriendsManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class OverallFriendsFragment extends AbstractTabFragment {

    /**
     * Created in each onCreateView and told to stop in onDestroy.
     */
    IAnalyzeManager iAnalyzeManager;
    /**
     * Leaves the arguments bundle empty, since every input is read from the host activity's intent
     * instead.
     */
    public static OverallFriendsFragment getInstance(){
        Bundle args = new Bundle();
        OverallFriendsFragment fragment = new OverallFriendsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        iAnalyzeManager = new CommonFriendsManager();

        userId = getActivity().getIntent().getStringExtra("user_id");
        // Both counts default to 1 when the extra is absent, and their sum is the limit given to
        // the manager; for example, 150 follows and 300 followers give 450.
        userFollows = getActivity().getIntent().getIntExtra("user_follows",1);
        userFollowedBy = getActivity().getIntent().getIntExtra("user_followed_by",1);

        // Starts the analysis before the view is returned, so all results arrive later through the
        // listener below.
        getFriends();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        iAnalyzeManager.setStop();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void getFriends(){
        iAnalyzeManager.runWithContext(getActivity(), new OnAnalyticListener() {
                    @Override
                    public void onSuccess() {
                        contentLoaded();
                    }

                    @Override
                    public void onStep(ArrayList<JSONObject> dataList) {
                        L.d("commonFriendsAct3 = " + dataList.size());

                        // Hands each batch to setAdapter and then turns on the adapter's badges.
                        setAdapter(dataList);
                        adapter.setBadgeVisibility();


                    }

                    @Override
                    public void onStepMap(Map<String, JSONObject> dataMap) {
                        L.d("fragmentDataMa3p = " + dataMap.size());

                    }

                    @Override
                    public void onStepJson(ArrayList<JSONObject> dataList) {

                    }

                    @Override
                    public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

                    }

                    @Override
                    public void onProgress(double indexUser, double lengthUser) {
                        L.d("progress3 = " + indexUser + " " + lengthUser);
                        // Forwards the manager's position and total unchanged.
                        setProgress(indexUser,lengthUser);
                    }

                    @Override
                    public void onError() {

                    }
                },
                userId,
                userFollows + userFollowedBy);
    }

}
