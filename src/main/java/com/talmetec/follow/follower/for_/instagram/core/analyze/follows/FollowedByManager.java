/*
 * Pages through a user's follower list with InstagramPrivateApi.getFollowers and hands each page
 * to the listener as a map of user JSON objects keyed by their "pk" id. The first request goes out
 * with a null cursor. Its callback stores the returned "next_max_id" cursor and then starts a
 * PauseRunnable on a new thread, whose onCall fetches the page for the cursor at the index it is
 * given. Each later page appends its own cursor, and a page without one ends the run with
 * onSuccess. The stop flag is checked before each further request.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.follows;

import android.content.Context;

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

public class FollowedByManager implements IAnalyzeManager {

    /**
     * Set by runWithContext before the first request; every callback and putInMapFollowedBy report
     * through it, so calling getFollowedBy without runWithContext leaves it null when the
     * callbacks run.
     */
    OnAnalyticListener onAnalyticListener;

    /**
     * Running progress total, raised by 200 per page in startCount and never reset, so one
     * instance counts one run.
     */
    private Integer countOfCycles = 0;

    /**
     * Read only in onCall before each further page, so setting it stops new requests but the
     * callback of a request already sent still runs.
     */
    boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getFollowedBy(context, id, sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        isStop = true;
    }

    /**
     * Results reach the caller only through the listener's onStepMap and onProgress; this always
     * returns null.
     */
    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }


    public void getFollowedBy(Context context, final String id, final Integer userFollowedBy) {
        InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {

            // Cursors in arrival order; index 0 holds the cursor returned with the first page.
            // onCall uses its count as the index and finishes once the count equals the list size,
            // because no cursor is then waiting.
            ArrayList<String> fullUrl = new ArrayList<>();

            @Override
            public void success(JSONObject jsonObject) {
                L.d("jsonObj1 = " + jsonObject);
                try {
                    // getString throws when the response lacks "next_max_id", so a single-page
                    // list goes to the catch, which still emits that page and reports success
                    // without starting the thread.
                    fullUrl.add(jsonObject.getString("next_max_id"));
                    putInMapFollowedBy(jsonObject);
                    onAnalyticListener.onProgress(startCount(), userFollowedBy);
                } catch (Exception e) {
                    putInMapFollowedBy(jsonObject);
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
                        if (count == fullUrl.size()) {
                            pauseRunnable.setFinish();
                        } else if (isStop) {
                            pauseRunnable.setFinish();
                        } else {
                            InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    try {
                                        // The page is emitted before its cursor is read, so the
                                        // last page, which has no cursor, is already delivered
                                        // when getString throws below.
                                        putInMapFollowedBy(jsonObject);
                                        fullUrl.add(jsonObject.getString("next_max_id"));
                                        onAnalyticListener.onProgress(startCount(), userFollowedBy);
                                        // Only a fully handled page resumes the runnable; the
                                        // catch and failure paths finish it instead.
                                        pauseRunnable.setResume();
                                    } catch (Exception e) {
                                        // Reports progress for the final page, because the throw
                                        // below skipped the onProgress call in the try.
                                        onAnalyticListener.onProgress(startCount(), userFollowedBy);
                                        onAnalyticListener.onSuccess();
                                        pauseRunnable.setFinish();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure() {
                                    L.d("fail3 = ");
                                    // An error ends paging; pages already sent through onStepMap
                                    // stay with the listener.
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
                // When the first request fails, an error is reported and no paging thread is
                // started.
                onAnalyticListener.onError();
            }

        }, id, null);
    }

    public void putInMapFollowedBy(JSONObject jsonObject) {
        Map<String, JSONObject> mapFollowedBy = new HashMap<>();
        try {
            // A response without a "users" array throws here and is only logged, so no onStepMap
            // is sent for it.
            JSONArray data = jsonObject.getJSONArray("users");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                // Keys are the numeric pk as a string; a repeated pk within one page keeps only
                // the last object.
                mapFollowedBy.put("" + data.getJSONObject(i).getLong("pk"), object);
            }
            L.d("mapFollowedBy = " + mapFollowedBy.size());
            onAnalyticListener.onStepMap(mapFollowedBy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Integer startCount() {
        // Counts every page as 200 users whatever its real size: the first call returns 200, the
        // third 600.
        countOfCycles = countOfCycles + 200;
        return countOfCycles;
    }
}
