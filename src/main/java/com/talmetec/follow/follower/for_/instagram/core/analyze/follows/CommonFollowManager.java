/*
 * Finds the accounts that both the signed-in user and a target user follow. requestCount reads the
 * signed-in user's following_count and adds it to the caller's count. It then runs a
 * FollowsManager for the signed-in user's id and collects its maps into mapFollowsMy. When that
 * run succeeds, a second FollowsManager runs for the target. Each batch from the second run is
 * intersected with mapFollowsMy and passed on through onStep. setStop reaches whichever child run
 * is current.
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

public class CommonFollowManager implements IAnalyzeManager {
    /**
     * Holds the child run in progress; it is replaced when the second run starts, so setStop
     * always stops the current one.
     */
    IAnalyzeManager iAnalyzeManager;
    /**
     * Keyed the same way as the maps the child reports, which lets target batches be matched by
     * key alone.
     */
    Map<String,JSONObject> mapFollowsMy = new HashMap<>();
    private int myFollows;
    private boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer userFollowersCount) {
        requestCount(context, onAnalyticListener, userId, userFollowersCount);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        isStop = true;
        if (iAnalyzeManager != null) {
            iAnalyzeManager.setStop();
        }
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    /**
     * The user info is fetched by the stored user name, not by userId; userId is used only for the
     * second run.
     */
    public void requestCount(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // If the user info lacks these fields, the exception is only logged. No run
                    // starts and the listener is never called. A stop before the count arrives
                    // keeps the runs from starting.
                    myFollows = jsonObject.getJSONObject("user").getInt("following_count");
                    if (!isStop) {
                        // The summed count is passed unchanged to both child runs; for example,
                        // 300 plus a following_count of 150 passes 450.
                        getMyFollows(context, onAnalyticListener, userId, userFollowersCount + myFollows);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {
                // Only a failed info request reports an error here; a reply with missing fields is
                // handled by the catch above.
                onAnalyticListener.onError();
            }
        }, AppPreferences.getUserName(context));
    }

    private void getMyFollows(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The second run starts only after the first reports success, so mapFollowsMy is
                // complete before any target batch is matched.
                getUserFollows(context, onAnalyticListener, userId, userFollowersCount);
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String,JSONObject> map) {
                // putAll overwrites on duplicate keys, so an account reported twice is stored
                // once, with its latest value.
                mapFollowsMy.putAll(map);
                L.d("mapFollows = " + mapFollowsMy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> parsedPhotos) {

            }

            @Override
            public void onProgress(double index, double limit) {
                // Progress from both runs goes to the same listener, so it restarts when the
                // second run begins.
                onAnalyticListener.onProgress(index, limit);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, AppPreferences.getMyId(context), userFollowersCount);
    }

    private void getUserFollows(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        iAnalyzeManager = new FollowsManager();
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
                // Matching is done per batch and not cumulatively, so each batch emits its own
                // list, which may be empty.
                ArrayList<JSONObject> friends = new ArrayList<>();
                for (String key : map.keySet()) {
                    if(mapFollowsMy.containsKey(key)){
                        // The emitted objects come from the signed-in user's map, not from the
                        // target's batch.
                        friends.add(mapFollowsMy.get(key));
                    }
                }
                L.d("friends = " + friends.size());
                onAnalyticListener.onStep(friends);
                // Logs the size of the incoming target batch.
                L.d("mapFollowedBy = " + map.size());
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
        }, userId, userFollowersCount);
    }
}
