/*
 * Finds the accounts that are friends of both the signed-in user and a target user. requestCount
 * reads both following_count and follower_count for the signed-in user and adds them to the
 * caller's count. getMyFriends runs a FriendsManager for the signed-in user and stores its lists
 * in mapMyFriends, keyed by "pk". Once that run succeeds, getUserFriends runs one for the target.
 * It keys each target batch the same way and emits the signed-in user's matching entries. setStop
 * is forwarded to the child run in progress.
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

public class CommonFriendsManager implements IAnalyzeManager {
    /**
     * Points to the run in progress, first the signed-in user's and then the target's, so setStop
     * reaches the active one.
     */
    IAnalyzeManager iAnalyzeManager;
    public int myFollowedBy;
    /**
     * Rebuilt from scratch for each target batch, so it never holds more than the latest batch.
     */
    private Map<String, JSONObject> mapUserFriends;
    private int myFollows;
    /**
     * Filled only by the first run; matching depends on it being complete.
     */
    private Map<String, JSONObject> mapMyFriends = new HashMap<>();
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

    public void requestCount(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // Both counts come from the same reply; if either field is missing, the
                    // exception is only logged and nothing starts.
                    myFollows = jsonObject.getJSONObject("user").getInt("following_count");
                    myFollowedBy = jsonObject.getJSONObject("user").getInt("follower_count");
                    if (!isStop) {
                        // The limit sums three counts; for example, 100 + 40 + 60 passes 200 to
                        // both child runs.
                        getMyFriends(context, onAnalyticListener, userId, userFollowersCount + myFollowedBy + myFollows);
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

    /**
     * Public but meant to run first; calling getUserFriends without it leaves mapMyFriends empty,
     * so every emitted list is empty.
     */
    public void getMyFriends(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        iAnalyzeManager = new FriendsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The target run starts only after the signed-in user's run succeeds, so all of
                // the signed-in user's entries are stored before any matching.
                getUserFriends(context, onAnalyticListener, userId, userFollowersCount);
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {
                putInMapMyFriends(list);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> map) {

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
        }, AppPreferences.getMyId(context), userFollowersCount);
    }

    public void getUserFriends(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollowersCount) {
        iAnalyzeManager = new FriendsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                onAnalyticListener.onSuccess();
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {
                // A new map per batch means matches are computed per batch and not against earlier
                // target batches.
                mapUserFriends = new HashMap<>();
                try {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonObject = list.get(i);
                        // Keying by pk removes duplicates within the batch and uses the same
                        // conversion as putInMapMyFriends, so a pk of 12345 is "12345" on both
                        // sides.
                        mapUserFriends.put(list.get(i).getLong("pk") + "", jsonObject);
                    }
                    L.d("mapUserFriends = " + mapUserFriends.size());
                    ArrayList<JSONObject> friends = new ArrayList<>();
                    for (String key : mapUserFriends.keySet()) {
                        if (mapMyFriends.containsKey(key)) {
                            // Emits the signed-in user's entry for each shared key, not the
                            // target's.
                            friends.add(mapMyFriends.get(key));
                        }
                    }
                    L.d("friends2345 = " + friends.size());
                    onAnalyticListener.onStep(friends);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStepMap(Map<String, JSONObject> map) {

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

    /**
     * Adds each object under its pk converted to a string, and a repeated pk keeps the last
     * object; if one entry has no usable pk, the loop stops there, and entries added before it
     * remain.
     */
    public void putInMapMyFriends(ArrayList<JSONObject> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = list.get(i);
                mapMyFriends.put(list.get(i).getLong("pk") + "", jsonObject);

            }
            L.d("mapMyFriends = " + mapMyFriends.size());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
