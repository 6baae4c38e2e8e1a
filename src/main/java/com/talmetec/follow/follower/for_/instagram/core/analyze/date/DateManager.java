/*
 * Estimates how far back a user's posts go by tracking the smallest "device_timestamp" seen across
 * their media pages. getMediaById starts an outer PauseRunnable that requests one page per
 * iterator, each for an id derived from the user id. Each first page starts fullImages, which runs
 * an inner PauseRunnable that follows "next_max_id" cursors page by page. Both runnables lower the
 * shared date field from background threads. When paging ends, the inner runnable resumes the
 * outer one, and finalDate returns the current minimum.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.date;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DateManager implements IAnalyzeManager {
    /**
     * Read once per instance and handed to every PauseRunnable this class creates, both outer and
     * inner.
     */
    private long delay = Define.getDelay();
    protected Set<String> createdTime;
    protected Map<String, JSONObject> mapFollows = new HashMap<>();
    protected int step = 0;
    protected int length = 0;
    private PauseRunnable pauseRunnable;
    /**
     * Earliest device_timestamp seen so far, with 0 meaning nothing has been read yet; written
     * from several background threads.
     */
    private Long date;
    private FirstDate firstDate = new FirstDate();
    /**
     * Numeric form of the user id; each outer iteration subtracts its iterator from it to get the
     * id it requests.
     */
    Long finalId;

    protected IAnalyzeManager iAnalyzeManager;
    protected boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener majorAnalyticListener, String userId, Integer userFollowersCount) {
        getMediaById(context, majorAnalyticListener, userId, userFollowersCount);
    }

    @Override
    public boolean isStop() {
        return false;
    }

    @Override
    public void setStop() {
        isStop = true;
    }

    @Override
    public List<Map<String, Object>> getResult() {
        // No list result is built; the computed value is read through finalDate instead.
        return null;
    }

    /**
     * Must run before finalDate means anything, since it resets date and starts the threads that
     * fill it; the method returns at once and the work continues on new threads.
     */
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer userFollowersCount) {
        // Resets date to FirstDate's starting value of 0, so a second run does not keep the
        // minimum from an earlier one.
        date = firstDate.firstDate;
        // Long.valueOf throws NumberFormatException if userId is not a decimal number, and nothing
        // here catches it.
        finalId = Long.valueOf(userId);
        pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {
                // Keeps the latest iterator in a field so progress can be reported against the
                // fixed total of 20.
                step = iterator;
                // A stop request only takes effect at the next iteration; requests already in
                // flight still complete.
                if (isStop) {
                    pauseRunnable.setFinish();
                } else {
                    // Long subtraction happens before string concatenation, so userId "1000" with
                    // iterator 3 gives the id "997".
                    String id = finalId - iterator + "";
                    // Twenty is a fixed limit: when the iterator reaches it, no request is made,
                    // success is reported and the outer runnable finishes, while earlier
                    // iterations report step out of 20.
                    if (iterator == 20) {
                        onAnalyticListener.onSuccess();
                        pauseRunnable.setFinish();
                    } else {
                        onAnalyticListener.onProgress(step, 20);
                        try {
                            // The null cursor asks for the first page for this id; later pages are
                            // fetched in fullImages using the cursors it collects.
                            InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                                ArrayList<String> fullUrl = new ArrayList<>();

                                @Override
                                public void success(final JSONObject jsonObject) {
                                    createdTime = new HashSet<>();
                                    try {
                                        // The scan runs on its own thread, and this method does
                                        // not wait for it, so paging may start before this page
                                        // has lowered date.
                                        Thread thread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONArray data = jsonObject.getJSONArray("items");
                                                    for (int i = 0; i < data.length(); i++) {
                                                        JSONObject jsonObject = data.getJSONObject(i);
                                                        // When date is still 0, the first timestamp read
                                                        // replaces it; after that only a smaller one does,
                                                        // so timestamps 500, 300 and 400 leave 300.
                                                        if (date == 0 || date > jsonObject.getLong("device_timestamp")) {
                                                            date = jsonObject.getLong("device_timestamp");
                                                        }
                                                        L.d("date DateManager1 = " + String.valueOf(date));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        thread.start();

                                        // getString throws when the page has no next_max_id; the
                                        // catch then resumes the outer runnable, and fullImages
                                        // never starts for this id.
                                        fullUrl.add(jsonObject.getString("next_max_id"));
                                        // Passes the outer runnable along so the inner pager can
                                        // resume it once its pages run out.
                                        fullImages(context, onAnalyticListener, fullUrl, pauseRunnable, id);
                                    } catch (Exception e) {
                                        pauseRunnable.setResume();
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure() {
                                    // A failed first request only resumes the outer runnable, so
                                    // the next iteration goes on with the next id.
                                    pauseRunnable.setResume();
                                }
                            }, id, null);
                            L.d("iterator = " + iterator);
                        } catch (Exception e) {
                            // An exception thrown while making the request ends the whole run and
                            // reports success, not an error.
                            pauseRunnable.setFinish();
                            onAnalyticListener.onSuccess();
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFinish() {

            }
        }, delay);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * fullUrl acts as a growing queue of cursors: the inner iterator indexes it, and each
     * successful page appends the next cursor, so call i always reads the cursor added by call
     * i-1.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, final ArrayList<String> fullUrl, final PauseRunnable parentPauseRunnable, final String id) {
        // The field now points at the inner runnable; the listeners use the instance given to
        // onCreate, not this field.
        pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int iterator) {
                L.d("fullUrl " + iterator);
                if (isStop) {
                    pauseRunnable.setFinish();
                } else {
                    // For fullUrl [c0], call 0 requests the page at c0 and appends c1, and call 1
                    // then reads c1.
                    InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                    JSONArray data = jsonObject.getJSONArray("items");
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            // Unlike the first-page scan, this one has no 0 check,
                                            // so it can only lower date and never sets it from its
                                            // starting value.
                                            if (date > jsonObject.getLong("device_timestamp")) {
                                                date = jsonObject.getLong("device_timestamp");
                                            }
                                        }
                                        L.d("date DateManager2 = " + String.valueOf(date));
                                        // Outside the loop, jsonObject again means the whole
                                        // response, so the next cursor comes from the page and not
                                        // from an item.
                                        fullUrl.add(jsonObject.getString("next_max_id"));
                                        // The inner runnable is resumed only after the new cursor
                                        // is in fullUrl, so the next call's fullUrl.get(iterator)
                                        // finds it.
                                        pauseRunnable.setResume();
                                    } catch (Exception e) {
                                        L.d("createdTime ex " + createdTime.size());
                                        parentPauseRunnable.setResume();
                                        pauseRunnable.setFinish();
                                        e.printStackTrace();
                                    }
                                }
                            });
                            thread.start();
                        }

                        @Override
                        public void failure() {
                            parentPauseRunnable.setResume();
                            pauseRunnable.setFinish();
                        }
                    }, id, fullUrl.get(iterator));
                }
            }

            @Override
            public void onFinish() {

            }
        }, delay);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Returns date as it stands when called; scans still running on background threads may lower
     * it afterwards, and it stays 0 if no timestamp was read.
     */
    public Long finalDate() {
        return date;
    }

    /**
     * Holds only the starting value 0 that each run copies into date.
     */
    public class FirstDate {
        private Long firstDate = 0L;
    }
}
