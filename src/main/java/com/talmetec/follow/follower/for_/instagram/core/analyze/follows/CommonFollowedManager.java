/*
 * Finds the accounts that follow both the signed-in user and a target user. requestCount reads the
 * signed-in user's follower_count and adds it to the caller's count. It then runs a
 * FollowedByManager for the signed-in user's id and merges its maps into mapFollowedMy. After that
 * run succeeds, a second FollowedByManager runs for the target. Each of its batches is matched
 * against mapFollowedMy by key and sent on through onStep. setStop is passed on to the child run
 * in progress.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.follows;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonFollowedManager implements IAnalyzeManager {
    /**
     * Replaced when the target run starts, so a stop always reaches the run that is active.
     */
    IAnalyzeManager iAnalyzeManager;
    Map<String,JSONObject> mapFollowedMy = new HashMap<>();
    private int myFollowedBy;
    /**
     * Boxed Boolean, unboxed by the !isStop check below; it is always set, so it is never null.
     */
    private Boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer userFollowersCount) {
        requestCount(context, onAnalyticListener, userId, userFollowersCount);
    }

    @Override
    public boolean isStop() {
        return false;
    }

    @Override
    public void setStop() {
        isStop = true;
        if(iAnalyzeManager!=null){
            iAnalyzeManager.setStop();
        }
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    /**
     * User info comes from the stored user name. If follower_count is missing, the exception is
     * only logged and no run starts.
     */
    public void requestCount(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    myFollowedBy = jsonObject.getJSONObject("user").getInt("follower_count");
                    if(!isStop){
                        // For example, a target count of 200 and a follower_count of 80 pass 280
                        // to both child runs.
                        getMyFollowed(context, onAnalyticListener, userId, userFollowersCount + myFollowedBy);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {
                onAnalyticListener.onError();
            }
        }, AppPreferences.getUserName(context));
    }

    private void getMyFollowed(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer followedByCount) {
        iAnalyzeManager = new FollowedByManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // Chaining on onSuccess ensures the signed-in user's followers are all collected
                // before matching starts.
                getUserFollowed(context, onAnalyticListener, userId, followedByCount);
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String,JSONObject> map){
                // Merges every batch, with later duplicates overwriting earlier ones.
                mapFollowedMy.putAll(map);
                L.d("mapFollowedMy = " + mapFollowedMy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> parsedPhotos) {

            }

            @Override
            public void onProgress(double index, double limit) {
                onAnalyticListener.onProgress(index, limit);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, AppPreferences.getMyId(context), followedByCount);
    }

    private void getUserFollowed(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer followedByCount) {
        iAnalyzeManager = new FollowedByManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                onAnalyticListener.onSuccess();
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> map) {
                // Each target batch is matched on its own; the result holds the signed-in user's
                // entries for keys found in both maps.
                ArrayList<JSONObject> friends = new ArrayList<>();
                for (String key : map.keySet()) {
                    if(mapFollowedMy.containsKey(key)){
                        friends.add(mapFollowedMy.get(key));
                    }
                }
                L.d("friends = " + friends.size());
                onAnalyticListener.onStep(friends);
                // Logs the size of the target batch, not the size of the stored map.
                L.d("mapFollowedMy = " + map.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> parsedPhotos) {

            }

            @Override
            public void onProgress(double index, double limit) {
                onAnalyticListener.onProgress(index, limit);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, followedByCount);
    }
}
