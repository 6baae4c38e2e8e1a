/*
 * Pages through a user's follower list with a single stored cursor and stops once at least 1000
 * users have been collected. The first request uses a null cursor. Its callback emits the page as
 * a map keyed by "pk", adds its size to followerCounter, and either stores "next_max_id" or
 * reports success and returns. It then starts a PauseRunnable thread whose onCall checks, in this
 * order, the 1000-user limit, a missing cursor and the stop flag, and otherwise fetches the next
 * page with the stored cursor.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFollowedByManager implements IAnalyzeManager {

    OnAnalyticListener onAnalyticListener;

    Integer countOfCycles = 0;

    boolean isStop = false;
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Cursor for the next request, shared by the first callback, onCall and the nested callbacks;
     * null means no pages remain.
     */
    String fullUrl;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getFollowedBy(id, sum);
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
        return null;
    }

    public void getFollowedBy(final String id, final Integer userFollowedBy) {
        InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {

            @Override
            public void success(JSONObject jsonObject) {
                L.d("jsonObj1 = " + jsonObject);

                try {
                    putInMapFollow(jsonObject);
                    onAnalyticListener.onProgress(startCount(countOfCycles), userFollowedBy);

                    // Checks has() rather than waiting for getString to throw, so a single-page
                    // list ends with onSuccess and no thread is started.
                    if (jsonObject.has("next_max_id")) {
                        fullUrl = jsonObject.getString("next_max_id");
                    } else {
                        onAnalyticListener.onSuccess();
                        return;
                    }

                } catch (Exception e) {
                    // An exception here is only logged and the thread still starts; if fullUrl is
                    // still null, the first onCall reports success and finishes.
                    e.printStackTrace();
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
                        // stop once about 1000 followers have been collected
                        if(followerCounter >= 1000){
                            pauseRunnable.setFinish();
                            onAnalyticListener.onSuccess();
                        } else if (fullUrl == null) {
                            pauseRunnable.setFinish();
                            onAnalyticListener.onSuccess();
                        }
                        else if (isStop) {
                            // A stop finishes the runnable without calling onSuccess.
                            pauseRunnable.setFinish();
                        } else {
                            InstagramPrivateApi.getFollowers(new InstagramApi.OnInstaListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    try {
                                        putInMapFollow(jsonObject);
                                        onAnalyticListener.onProgress(startCount(countOfCycles), userFollowedBy);
                                        // On a page without a cursor, the cursor is cleared and
                                        // success reported here, so onCall never fetches with a
                                        // stale cursor.
                                        if(jsonObject.has("next_max_id")){
                                            fullUrl = jsonObject.getString("next_max_id");
                                        } else {
                                            fullUrl = null;
                                            onAnalyticListener.onSuccess();
                                            pauseRunnable.setFinish();
                                        }
                                        // Runs for every handled page, including right after
                                        // setFinish on the last page.
                                        pauseRunnable.setResume();
                                    } catch (Exception e) {
                                        // An exception is only logged, and neither setResume nor
                                        // setFinish is reached from the try.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure() {
                                    L.d("fail3 = ");
                                    // A failed follow-up request reports an error and finishes; no
                                    // onSuccess follows it.
                                    onAnalyticListener.onError();
                                    pauseRunnable.setFinish();
                                }
                            }, id, fullUrl);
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
     * Both branches add 200, giving 200, 400, 600 on successive calls. The catch falls back to the
     * argument, which callers pass as countOfCycles.
     */
    public Integer startCount(Integer count) {
        try {
            if (countOfCycles != 0) {
                countOfCycles = countOfCycles + 200;
            } else {
                countOfCycles = 0;
                countOfCycles = countOfCycles + 200;
            }
        } catch (Exception e) {
            countOfCycles = count + 200;
            e.printStackTrace();
        }
        return countOfCycles;
    }

    /**
     * Sum of distinct pks per emitted page, compared with 1000 in onCall before each fetch. The
     * page that crosses the limit is therefore still emitted: 900 plus a page of 200 gives 1100,
     * and the next onCall stops.
     */
    int followerCounter = 0;

    public void putInMapFollow(JSONObject jsonObject) {
        Map<String, JSONObject> mapFollow = new HashMap<>();
        try {
            // A response without a "users" array throws here, so it sends nothing and adds nothing
            // to followerCounter.
            JSONArray data = jsonObject.getJSONArray("users");
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.getJSONObject(i);
                mapFollow.put("" + data.getJSONObject(i).getLong("pk"), object);
            }
            L.d("mapFollow = " + mapFollow.size());
            onAnalyticListener.onStepMap(mapFollow);
            // Incremented only after the listener has received the page, so the count matches what
            // was actually delivered.
            followerCounter += mapFollow.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
