/*
 * Finds mutual connections by running two page walks one after the other. First FollowedByManager
 * gathers every followed-by user into mapFollowedMy; once it reports onSuccess, FollowsManager
 * pages through the follows list, and each of its pages is matched against that map. Matching
 * users go to the caller's onStep once per follows page, and progress from the second walk is
 * stacked on the last value from the first. iAnalyzeManager points at whichever walk is running,
 * and that walk is the one setStop stops.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.follows;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FriendsManager implements IAnalyzeManager {

    OnAnalyticListener onAnalyticListener;
    /**
     * Null until runWithContext; setStop forwards to it, so setStop may only be called after a run
     * has begun.
     */
    IAnalyzeManager iAnalyzeManager;
    /**
     * Accumulates followed-by users from all pages by id; never cleared, so repeated runs keep
     * earlier entries.
     */
    Map<String, JSONObject> mapFollowedMy = new HashMap<String, JSONObject>();
    /**
     * Last progress index reported by the followed-by walk, used as the base for the follows
     * walk's progress.
     */
    private double indexUserFollowed = 0;
    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getUserFollowed(context, onAnalyticListener, id, sum);
    }

    @Override
    public boolean isStop() {
        // Always false; the stop flag lives in the sub-managers.
        return false;
    }

    @Override
    public void setStop() {
        iAnalyzeManager.setStop();

    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    private void getUserFollowed (final Context context, final OnAnalyticListener onAnalyticListener, final String id, final Integer sum) {
        iAnalyzeManager = new FollowedByManager();
        // Errors from this walk are not passed to the caller, and a failed page means onSuccess
        // never comes, so the follows walk then never starts.
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // Starting the follows walk only here ensures mapFollowedMy holds every
                // followed-by page before any match is made.
                getUserFollows(context, onAnalyticListener, id, sum);

            }

            @Override
            public void onStep(ArrayList<JSONObject> resultUser) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapFollowedBy) {

                mapFollowedMy.putAll(mapFollowedBy);
                L.d("mapFollowedMy FriendsManager = " + mapFollowedMy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> resultUser) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> listMap) {

            }

            @Override
            public void onProgress(double index, double length) {
                indexUserFollowed = index;
                onAnalyticListener.onProgress(index, length);

            }

            @Override
            public void onError() {

            }
        }, id, sum);
    }

    private void getUserFollows (final Context context, final OnAnalyticListener onAnalyticListener,final String id, final Integer sum) {

        iAnalyzeManager = new FollowsManager();

        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                onAnalyticListener.onSuccess();

            }

            @Override
            public void onStep(ArrayList<JSONObject> resultUser) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapFollows) {
                // Keeps only ids present both in this follows page and in the full followed-by
                // map, adding the followed-by JSON object; e.g. a page of 50 follows ids of which
                // 12 follow back yields 12 friends, and an empty list is still sent when nothing
                // matches.
                ArrayList<JSONObject> friends = new ArrayList<>();
                for (String key : mapFollows.keySet()){
                    if (mapFollowedMy.containsKey(key)) {
                        friends.add(mapFollowedMy.get(key));
                    }
                }
                L.d("friends = " + friends.size());
                onAnalyticListener.onStep(friends);

                L.d("mapFollowedBy = " + mapFollows.size());

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> resultUser) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> listMap) {

            }

            @Override
            public void onProgress(double index, double length) {
                // E.g. if the followed-by walk ended at 300 and this walk reports 50, the caller
                // sees 350; length is the same sum passed to both walks.
                onAnalyticListener.onProgress(indexUserFollowed +index, length);
            }

            @Override
            public void onError() {

            }
        }, id, sum);

    }

}
