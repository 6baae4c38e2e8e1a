/*
 * Collects a user's media through paged private API calls, then requests the likers of each media
 * item and builds, for each liker id, the list of media that liker liked. getMedia starts a
 * PauseRunnable on its own thread, and each onCall sends one page request. Each response either
 * resumes that loop for the next page or, when no next_max_id comes back, starts a second
 * PauseRunnable in getLikes that walks the collected media ids. Likes responses are merged into
 * mapLiked and finalList, and both maps are posted to the listener on the main thread after each
 * media item. The isStop flag, set by setStop, is checked in both loops.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.likes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.Define;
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
import org.json.JSONException;
import org.json.JSONObject;

public class InLikesManager implements IAnalyzeManager {

    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Liker id (the pk number as a string) to that liker's user JSON; a later media with the same
     * liker overwrites the earlier entry.
     */
    protected Map<String, JSONObject> mapLiked = new HashMap<>();
    protected int step = 0;
    protected int length = 0;
    private long delay = Define.getDelay();
    /**
     * Bound to the main looper so listener updates from the worker threads in requestGetLikes
     * arrive on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Liker id to the media JSON objects that liker has liked; one entry is appended for each
     * likes response containing that id.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    /**
     * Paging cursor from the last media page; null requests the first page.
     */
    private String nextMaxId = null;
    protected boolean isStop = false;
    /**
     * Media id to media JSON across all pages; because it is a HashMap, getLikes walks the ids in
     * no set order, and a repeated id keeps only the later JSON.
     */
    Map<String, JSONObject> listMediaId = new HashMap<>();

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        getMedia(onAnalyticListener, userId, sum);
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
     * Results reach callers through onStepPhotos, onStepMap, onProgress and onSuccess rather than
     * through this method.
     */
    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    /**
     * Estimated total of progress steps, shared by the media loop and the likes loop.
     */
    private int sumStep;

    private void getMedia(final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {

        // Adds one extra step per 18 of sum using integer division: sum 36 gives 36 + 2 = 38, and
        // sum 20 gives 20 + 1 = 21. A null sum fails on unboxing.
        sumStep = sum + sum  / 18;

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int i) {
                if (isStop) {
                    pauseRunnable.setFinish();
                } else {

                    // Page progress is reported only when sum is at least 18; below that, step
                    // keeps its earlier value and the likes loop counts up from there.
                    if (sum >= 18) {
                        step = i;
                        onAnalyticListener.onProgress(step, sumStep);
                        L.d("process = " + step + " " + sumStep);
                    }
                    // Each call sends one page request, and its callback decides whether the loop
                    // resumes or finishes.
                    requestGetMedia(userId, pauseRunnable, onAnalyticListener);
                }
            }

            @Override
            public void onFinish() {
                L.d("onFinish getMedia");
            }
        }, delay);

        Thread th = new Thread(pauseRunnable);
        th.start();
    }

    private void requestGetMedia(String userId, final PauseRunnable pauseRunnable, final OnAnalyticListener onAnalyticListener) {
        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject json) {
                try {
                    L.d("requestGetMedia json = " + json);
                    // A missing items array throws into the catch below, which reports onError
                    // without resuming or finishing the loop.
                    JSONArray data = json.getJSONArray("items");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject mediaJson = data.getJSONObject(i);
                        listMediaId.put(mediaJson.getString("id"), mediaJson);

                    }

                    // A next_max_id means more pages remain, so the cursor is stored and the loop
                    // is resumed for the next request.
                    if (json.has("next_max_id")) {
                        nextMaxId = json.getString("next_max_id");
                        pauseRunnable.setResume();
                    } else {
                        // all media pages loaded, start collecting likes
                        nextMaxId = null;
                        getLikes(onAnalyticListener);

                        // The media loop is finished only after the likes loop has been started on
                        // its own thread.
                        pauseRunnable.setFinish();
                    }

                } catch (Exception ex) {
                    L.d("iterator = ex");
                    onAnalyticListener.onError();
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure() {
                L.d("failure requestGetMedia");
                // A failed page is retried: nextMaxId is left as it was, so resuming requests the
                // same page again.
                pauseRunnable.setResume();
            }
        }, userId, nextMaxId);
    }

    private void getLikes(final OnAnalyticListener onAnalyticListener) {

        // Snapshot of the media ids, taken once; the loop index i picks keys[i], and i equal to
        // keys.length marks the end.
        final String[] keys = listMediaId.keySet().toArray(new String[listMediaId.size()]);

        L.d("get_Likes_mediaId = " + keys.length);

        PauseRunnable pauseRunnableL = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnableL;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                pauseRunnableL = pauseRunnable;
            }

            @Override
            public void onCall(int i) {
                // step carries on from where the media loop left it, rising once per call,
                // including skipped and final calls.
                step++;
                onAnalyticListener.onProgress(step, sumStep);
                L.d("process = " + step + " " + sumStep);

                // With no media, keys.length is 0, so a call with i of 0 reports success straight
                // away.
                if (i == keys.length) {
                    L.d("finish getLikes " + keys.length + " " + i);
                    onAnalyticListener.onSuccess();
                    pauseRunnableL.setFinish();
                } else {

                    try {
                        // media without likes is skipped
                        if (listMediaId.get(keys[i]).getInt("like_count") == 0) {
                            pauseRunnableL.setResume();
                            return;
                        }
                    } catch (JSONException e) {
                        // A media without like_count is not skipped; it falls through and its
                        // likes are requested.
                        e.printStackTrace();
                    }

                    // Stop is checked only after the like_count test, so media with zero likes are
                    // still passed over after a stop is requested.
                    if (isStop) {
                        pauseRunnableL.setFinish();
                    } else {

                        String mediaId = keys[i];

                        L.d("get_Likes_mediaId = " + mediaId + " " + i);

                        requestGetLikes(mediaId, onAnalyticListener, pauseRunnableL);
                    }
                }
            }

            @Override
            public void onFinish() {
                L.d("ex ");
            }
        }, delay);

        Thread thL = new Thread(pauseRunnableL);
        thL.start();

    }

    private void requestGetLikes(final String mediaId, final OnAnalyticListener onAnalyticListener, final PauseRunnable pauseRunnable) {

        InstagramPrivateApi.getLikes(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject json) {
                try {
                    // A response without users throws into the outer catch, which resumes the loop
                    // so this media is skipped.
                    final JSONArray data = json.getJSONArray("users");

                    Thread th = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                for (int i = 0; i < data.length(); i++) {

                                    // The liker pk is read as a long and turned into a string key
                                    // shared by mapLiked and finalList.
                                    String id = "" + data.getJSONObject(i).getLong("pk");

                                    mapLiked.put(id, data.getJSONObject(i));
                                    // The first media liked by an id starts a new list; later
                                    // media are appended to that same list object.
                                    if (!finalList.isEmpty() && finalList.containsKey(id)) {
                                        ArrayList<JSONObject> addPhoto = finalList.get(id);
                                        addPhoto.add(listMediaId.get(mediaId));
                                        finalList.put(id, addPhoto);

                                    } else {
                                        ArrayList<JSONObject> photos = new ArrayList<>();
                                        photos.add(listMediaId.get(mediaId));
                                        finalList.put(id, photos);
                                    }
                                }

                            } catch (JSONException e) {
                                // A bad user entry stops the scan of this media, but the maps
                                // built so far are still posted below.
                                e.printStackTrace();
                            }

                            // The same two map objects are posted after every media, so listeners
                            // receive cumulative data, not per-media changes.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onAnalyticListener.onStepPhotos(finalList);
                                    onAnalyticListener.onStepMap(mapLiked);
                                }
                            });
                        }
                    });
                    th.start();
                    // The next media waits for this scan, so only one thread fills the maps.
                    th.join();
                    pauseRunnable.setResume();

                } catch (Exception ex) {

                    L.d("get_Likes2 EX");
                    pauseRunnable.setResume();
                    ex.printStackTrace();
                }
            }

            @Override
            public void failure() {
                // A failed likes request resumes the loop without touching the maps, so this media
                // contributes nothing.
                pauseRunnable.setResume();
            }
        }, mediaId, null);

    }
}
