/*
 * Finds mutual follows in two phases. First it runs FollowedByManager and collects the user's
 * whole follower list into mapFollowedMy. Only when that run reports success, and no stop was
 * requested, it runs FollowsManager over the accounts the user follows. For each page of those
 * accounts it sends the followers whose pk also appears in that page. Progress from the second
 * phase is offset by the last follower progress, so the caller sees one growing value.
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

public class FriendsManager implements IAnalyzeManager {

    OnAnalyticListener onAnalyticListener;
    /**
     * Holds whichever sub-manager is running; it is replaced when the second phase starts, so
     * setStop reaches the active one.
     */
    IAnalyzeManager iAnalyzeManager;

    /**
     * Followers keyed by pk string and filled across every follower page; it must be complete
     * before the second phase reads it, which starting that phase from onSuccess ensures.
     */
    Map<String, JSONObject> mapFollowedMy = new HashMap<>();
    /**
     * Last progress value from the follower phase, added to every progress value of the following
     * phase.
     */
    private double indexUserFollowed = 0;

    private boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getUserFollowed(context, onAnalyticListener, id, sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        isStop = true;
        // The sub-manager's own flag is what its paging loop checks, so the stop has to be passed
        // on.
        if (iAnalyzeManager != null) {
            iAnalyzeManager.setStop();
        }
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    private void getUserFollowed(final Context context, final OnAnalyticListener onAnalyticListener, final String id, final Integer sum) {
        iAnalyzeManager = new FollowedByManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // A stop during the follower phase keeps the following phase from starting, and
                // the caller then gets no onSuccess.
                if (!isStop) {
                    getUserFollows(context, onAnalyticListener, id, sum);
                }
            }

            @Override
            public void onStep(ArrayList<JSONObject> listUsers) {
            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapFollow) {
                // putAll overwrites on a repeated pk, so a follower seen on two pages is stored
                // once.
                mapFollowedMy.putAll(mapFollow);
                L.d("mapFollowedMy FriendsManager = " + mapFollowedMy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> stepJson) {
            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> listUsers) {
            }

            @Override
            public void onProgress(double progress, double groupsCount) {
                indexUserFollowed = progress;
                onAnalyticListener.onProgress(progress, groupsCount);
            }

            @Override
            public void onError() {
                // The error is forwarded, and no following phase is started, since that only
                // happens from onSuccess.
                onAnalyticListener.onError();
            }

        }, id, sum);
    }

    private void getUserFollows(final Context context, final OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                onAnalyticListener.onSuccess();
            }

            @Override
            public void onStep(ArrayList<JSONObject> listUsers) {
            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapFollow) {
                // Example: followers {1,2,3} and a following page {2,3,4} give the follower
                // objects for 2 and 3. A list is sent for every page, even when it is empty.
                ArrayList<JSONObject> friends = new ArrayList<>();
                for (String iter : mapFollow.keySet()) {
                    if (mapFollowedMy.containsKey(iter)) {
                        friends.add(mapFollowedMy.get(iter));
                    }
                }
                L.d("friends = " + friends.size());

                onAnalyticListener.onStep(friends); // sending friends

                L.d("mapFollowedBy = " + mapFollow.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> stepJson) {
            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> listUsers) {
            }

            @Override
            public void onProgress(double progress, double groupsCount) {
                // Example: if the follower phase ended at 1000 and this phase reports 400, the
                // caller receives 1400.
                onAnalyticListener.onProgress(indexUserFollowed + progress, groupsCount);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }

        }, id, sum);
    }
}
