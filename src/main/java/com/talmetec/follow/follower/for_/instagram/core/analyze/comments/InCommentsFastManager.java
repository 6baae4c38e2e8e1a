/*
 * Collects every post of the user's own account, page by page, and builds maps from each
 * commenter's pk to the posts they commented on and to their user object. runWithContext stores
 * its inputs and calls getMyMedia, which fetches the first page. Each page goes through
 * putInMapMediaId and then putComments, which posts both maps to the main thread. If a page has
 * next_max_id, the cursor is appended to fullUrl and fullImages pages on over a PauseRunnable
 * thread. There, call i fetches the cursor at index i, which the previous response appended. The
 * run ends with onSuccess when a page has no cursor or parsing fails.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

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

public class InCommentsFastManager implements IAnalyzeManager {
    private OnAnalyticListener onAnalyticListener;

    private long delay = Define.getDelay();
    /**
     * Commenter pk to that commenter's user object; a later comment by the same pk overwrites the
     * stored object.
     */
    protected Map<String, JSONObject> mapLiked = new HashMap<>();
    protected int step = 0;
    protected int length = 0;
    String userId;
    int sumStep;

    protected IAnalyzeManager iAnalyzeManager;

    /**
     * Commenter pk to the posts they commented on. It accumulates across all pages, and the same
     * map instance is handed to the listener each time.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();

    /**
     * Media id to its item, filled from every page fetched.
     */
    Map<String, JSONObject> mediaId = new HashMap<>();

    /**
     * Pagination cursors in fetch order. Entry 0 comes from the first page, so onCall(0) fetches
     * the second page.
     */
    ArrayList<String> fullUrl = new ArrayList<>();

    Context context;

    Handler handler = new Handler(Looper.getMainLooper());

    protected boolean isStop = false;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        this.userId = userId;
        this.context = context;
        this.onAnalyticListener = onAnalyticListener;

        getMyMedia(context, onAnalyticListener, userId, sum);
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
        // Results reach the caller only through the listener callbacks.
        return null;
    }

    public void getMyMedia(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        // Kept as the denominator for progress in fullImages.
        sumStep = sum;

        if (isStop) {
            // Stopping before the first request means no listener callback fires at all.
            return;
        }

        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {

                    putInMapMediaId(jsonObject);

                    L.d("get_Likes_mediaId_size = " + mediaId.size());

                    putComments(jsonObject.getJSONArray("items"));


                    // A next_max_id in the response means more pages exist; without it, the single
                    // page is the whole result.
                    if (jsonObject.has("next_max_id")) {
                        fullUrl.add(jsonObject.getString("next_max_id"));
                        fullImages(context, onAnalyticListener, fullUrl, mediaId, sum);
                    } else {
                        onAnalyticListener.onSuccess();
                    }

                } catch (Exception e) {
                    L.d("iterator = " + "ex");

                    putInMapMediaId(jsonObject);
                    // A parse failure on the first page reports onError, unlike later pages, which
                    // end with onSuccess.
                    onAnalyticListener.onError();

                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

                L.d("failure");
                onAnalyticListener.onError();

            }
        }, userId, null);


    }

    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, int sum) {


        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int i) {

            L.d("fullUrl "+i);

                if (isStop) {
                    pauseRunnable.setFinish();
                } else {

                    // Progress counts 18 posts per fetched page, e.g. i = 2 gives 54 of sumStep.
                    // It is skipped when the total is under 18.
                    if(sum >= 18) {
                        step = (i + 1)*18;

                        onAnalyticListener.onProgress(step, sumStep);
                    }

                    InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {

                            try {


                                putInMapMediaId(jsonObject);

                                putComments(jsonObject.getJSONArray("items"));

                                if (jsonObject.has("next_max_id")) {
                                    fullUrl.add(jsonObject.getString("next_max_id"));
                                    // The cursor is appended before resuming, so fullUrl.get(i +
                                    // 1) exists when the next call runs.
                                    pauseRunnable.setResume();
                                } else {
                                    onAnalyticListener.onSuccess();
                                    pauseRunnable.setFinish();
                                }

                            } catch (Exception e) {
                                L.d("fullUrl ex "+mediaId.size());
                                // A parse failure on a later page ends the run as a success,
                                // keeping what was collected so far.
                                pauseRunnable.setFinish();
                                onAnalyticListener.onSuccess();
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failure() {
                            onAnalyticListener.onError();
                        }
                    }, userId, fullUrl.get(i));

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
     * For each comment, the post is filed under the commenter's pk. A new commenter starts a
     * one-post list; a known one has the post appended. For example, pk 42 commenting on posts A
     * and C ends with [A, C]. Two comments by 42 on A add A twice.
     */
    final void putComments(JSONArray data) {

        final String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);

        try {
            for (int j = 0; j < data.length(); j++) {
                JSONObject items = data.getJSONObject(j);
                JSONArray comments = items.getJSONArray("comments");
                String id = keys[j];
                for (int i = 0; i < comments.length(); i++) {
                    ArrayList<JSONObject> photos = new ArrayList<>();
                    photos.add(data.getJSONObject(j));
                    String commenterId = comments.getJSONObject(i).getJSONObject("user").getLong("pk") + "";
                    mapLiked.put(commenterId, comments.getJSONObject(i).getJSONObject("user"));
                    if(!finalList.isEmpty()) {
                        if (finalList.containsKey(commenterId)) {
                            ArrayList<JSONObject> addPhoto = finalList.get(commenterId);
                            addPhoto.add(data.getJSONObject(j));
                            finalList.put(commenterId, addPhoto);
                        } else finalList.put(commenterId, photos);
                    }

                    else{
                        finalList.put(commenterId, photos);
                    }
                }

                // Removing the account's own pk after each post keeps its replies out of the
                // result.
                if (finalList.containsKey(userId)) {
                    finalList.remove(userId);
                }

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Posted after every page, so the listener sees the maps grow page by page.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onAnalyticListener.onStepPhotos(finalList);
                onAnalyticListener.onStepMap(mapLiked);
            }
        });

    }

    /**
     * Items are keyed by their id string, so an item seen again replaces the earlier entry. A
     * parse error silently skips the rest of the page.
     */
    public void putInMapMediaId(JSONObject jsonObject) {
        try {

            JSONArray data = jsonObject.getJSONArray("items");
            for (int i = 0; i < data.length(); i++) {

                JSONObject json = data.getJSONObject(i);
                String id = json.getString("id");
                mediaId.put(id, json);

            }


        } catch (Exception et) {
            et.printStackTrace();
        }

    }


}
