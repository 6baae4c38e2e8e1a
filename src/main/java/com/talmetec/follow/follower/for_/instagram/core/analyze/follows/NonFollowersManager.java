/*
 * Finds the accounts in one list whose ids are missing from another by running two managers in
 * turn. FollowedByManager runs first and its onStepMap maps are merged into mapFollowedMy. When it
 * succeeds, and no stop was requested, FollowsManager runs. Each map it hands to onStepMap is
 * filtered down to ids absent from mapFollowedMy and sent to the caller's onStep. Progress in the
 * second phase is offset by the last count of the first, and setStop is passed to whichever inner
 * manager is current.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.follows;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NonFollowersManager implements IAnalyzeManager {

    /**
     * Stored here, but the inner listeners call the parameter they captured.
     */
    OnAnalyticListener onAnalyticListener;

    /**
     * Ids from several onStepMap calls are merged here; a repeated id keeps the latest object.
     */
    Map<String, JSONObject> mapFollowedMy = new HashMap<>();

    private boolean isStop = false;
    /**
     * Last progress count of the first phase, added to every second-phase count. Example: the
     * first phase ends at 600 and the second reports 200, so the caller sees 800.
     */
    private double indexUserFollowed = 0;
    /**
     * Points to the running phase's manager and is replaced when the second phase starts, so
     * setStop always reaches the current one.
     */
    IAnalyzeManager iAnalyzeManager;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getUserFollowed(context, onAnalyticListener, userId, sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }


    @Override
    public void setStop() {
        // The flag is set first, so a first-phase onSuccess that arrives later does not start the
        // second phase.
        this.isStop = true;
        if (iAnalyzeManager != null) {
            iAnalyzeManager.setStop();
        }
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }


    /**
     *
     * 1 = my FollowedBy;
     *
     * */

    private void getUserFollowed(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {

        iAnalyzeManager = new FollowedByManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The second phase starts only after the first succeeds; after a first-phase error
                // it never starts.
                if (!isStop) {
                    getUserFollows(context, onAnalyticListener, userId, sum);
                }
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> hashMap) {
                mapFollowedMy.putAll(hashMap);
                L.d("mapFollowedMy FriendsManager = " + mapFollowedMy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double currentCount, double count) {
                indexUserFollowed = currentCount;

               // First-phase counts are passed on unchanged.
               onAnalyticListener.onProgress(currentCount, count);

            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }


        }, userId, sum);
    }


    /**
     *
     * 2 = my follows
     * */

    private void getUserFollows(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {

        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The second phase's onSuccess ends the whole job for the caller.
                onAnalyticListener.onSuccess();
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> hashMap) {
                // Each call filters only the map it receives. Example: ids {1, 2, 3} here against
                // {2} in mapFollowedMy send the objects for 1 and 3. If onStepMap fires more than
                // once, the caller gets one list per call.
                ArrayList<JSONObject> friends = new ArrayList<>();
                for (String id : hashMap.keySet()) {
                    if (!mapFollowedMy.containsKey(id)) {
                        friends.add(hashMap.get(id));
                    }
                }

                L.d("friends = " + friends.size());
                onAnalyticListener.onStep(friends);
                L.d("mapFollowedBy = " + hashMap.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double currentCount, double count) {
                // The offset keeps the caller's count rising across both phases.
                onAnalyticListener.onProgress(indexUserFollowed + currentCount, count);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }

        }, userId, sum);
    }

}
