/*
 * Pages through the accounts a user follows with InstagramPrivateApi.getFollowing and sends each
 * page to the listener as a map of user JSON objects keyed by "pk". The first request uses a null
 * cursor. Its callback emits the page, reports progress, stores "next_max_id" and starts a
 * PauseRunnable thread. That thread's onCall fetches the page for the cursor at its count index,
 * or finishes when no cursor is waiting or a stop was requested. A response missing the cursor
 * ends the run with onSuccess.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.follows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowsManager implements IAnalyzeManager {

    /**
     * Assigned in runWithContext; getFollows and putInMapFollow depend on it being set before any
     * response arrives.
     */
    OnAnalyticListener onAnalyticListener;
    /**
     * Progress total shared by all pages of one run, raised by 200 in startCount.
     */
    Integer countOfCycles = 0;
    /**
     * Checked in onCall before each follow-up request; a request already sent still delivers its
     * page.
     */
    boolean isStop = false;
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getFollows(context, id, sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        isStop = true;
    }

    @Override
    public List<Map<String, Object>> getResult() {
        // Pages are delivered only through the listener, so this always returns null.
        return null;
    }

    public void getFollows(Context context, final String id, final Integer userFollows) {
        InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {

            // Cursors in arrival order, indexed by the count onCall receives; a count equal to the
            // size means no page is pending.
            ArrayList<String> fullUrl = new ArrayList<>();
            @Override
            public void success(JSONObject jsonObject) {
                L.d("jsonObj1 = " + jsonObject);
                try {
                    // The page and its progress are emitted before the cursor is read, so on a
                    // last page getString throws afterwards and the catch only has to report
                    // success.
                    putInMapFollow(jsonObject);
                    onAnalyticListener.onProgress(startCount(countOfCycles), userFollows);
                    fullUrl.add(jsonObject.getString("next_max_id"));
                } catch (Exception e) {
                    onAnalyticListener.onSuccess();
                    return;
                }

                PauseRunnable pauseRunnable;
                pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
                    PauseRunnable pauseRunnable;

                    @Override
                    public void onCreate(PauseRunnable pauseRunnable) {
                        this.pauseRunnable = pauseRunnable;
                    }

                    @Override
                    public void onCall(int count) {
                        // Finishing here happens when the latest response added no cursor, so
                        // there is nothing to fetch at this index.
                        if (count == fullUrl.size()) {
                            pauseRunnable.setFinish();
                        } else if (isStop) {
                            pauseRunnable.setFinish();
                        } else {
                            InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    try {
                                        putInMapFollow(jsonObject);
                                        onAnalyticListener.onProgress(startCount(countOfCycles), userFollows);
                                        // getString throws when "next_max_id" is absent, which is
                                        // how the last page is detected; setResume below is then
                                        // skipped.
                                        fullUrl.add(jsonObject.getString("next_max_id"));
                                        pauseRunnable.setResume();
                                    } catch (Exception e) {

                                        // The last page was already emitted and counted in the
                                        // try, so only completion is reported.
                                        onAnalyticListener.onSuccess();
                                        pauseRunnable.setFinish();
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void failure() {
                                    L.d("fail3 = ");
                                    // A failed follow-up request ends the run with onError and
                                    // finishes the runnable, so no onSuccess follows.
                                    onAnalyticListener.onError();
                                    pauseRunnable.setFinish();
                                }
                            }, id, fullUrl.get(count));
                        }
                    }

                    @Override
                    public void onFinish() {

                    }
                });
                Thread mThread = new Thread(pauseRunnable);
                mThread.start();
            }

            @Override
            public void failure() {
                L.d("fail4 = ");
                // A failed first request reports an error and starts no thread.
                onAnalyticListener.onError();
            }

        }, id, null);
    }

    /**
     * Both branches add 200, so successive calls return 200, 400, 600. The catch uses the argument
     * instead, and callers pass countOfCycles itself.
     */
    public Integer startCount(Integer count) {
        try{
            if (countOfCycles != 0) {
                countOfCycles = countOfCycles + 200;
            } else {
                countOfCycles = 0;
                countOfCycles = countOfCycles + 200;
            }

        } catch (Exception e){
            countOfCycles = count + 200;
            e.printStackTrace();
        }

        return countOfCycles;
    }


    public void putInMapFollow(JSONObject jsonObject) {
        Map<String, JSONObject> mapFollow = new HashMap<>();
        try {
            // A missing "users" array throws and is logged, so that page sends no onStepMap.
            JSONArray data = jsonObject.getJSONArray("users");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                // The key is the pk rendered as a string, the same form FriendsManager uses to
                // match against followers.
                mapFollow.put("" + data.getJSONObject(i).getLong("pk"), object);
            }
            L.d("mapFollow = " + mapFollow.size());
            onAnalyticListener.onStepMap(mapFollow);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
