/*
 * Runs the same follows, media and comments search as OutCommentsManager, but gathers every page
 * of each follow's media before checking comments. The overridden getMediaById keeps the first
 * page and its pagination next_url, then fullImages fetches further pages on its own PauseRunnable
 * thread, appending each next_url so that step indexes the next page to request. When a page has
 * no next_url, or a page request fails, the gathered media go to the inherited getComments with
 * the follow loop as out.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.comments;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlowOutCommentsManager extends OutCommentsManager {

    @Override
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer length, String userId) {

        String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        L.d("get_Likes_mediaId1 = " + keys.length);
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int step) {
                SlowOutCommentsManager.this.step = step;
                // Progress is the follow index out of the follow count, as in the base class.
                onAnalyticListener.onProgress(SlowOutCommentsManager.this.step, mapFollows.size());
                try {
                    // Past the last follow this index throws, and the catch below finishes the
                    // loop and reports success.
                    String followId = keys[step];
                    if (isStop)
                        pauseRunnable.setFinish();
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        // These belong to the listener of one request, so each follow starts with
                        // an empty media map and url list, and all its pages merge into the same
                        // map.
                        Map<String, JSONObject> mediaId = new HashMap<>();
                        ArrayList<String> fullUrl = new ArrayList<>();

                        @Override
                        public void success(JSONObject json) {
                            try {
                                // next_url is read before the data, so if pagination or next_url
                                // is missing this throws first and the catch below handles the
                                // single-page case.
                                fullUrl.add(json.getJSONObject("pagination").getString("next_url"));
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    mediaId.put(jsonObject.getString("id"), jsonObject);
                                }
                                L.d("get_Likes_mediaId_size = " + mediaId.size());

                                // With a further page, fullImages takes over; its step 0 reads
                                // fullUrl.get(0), the url just added.
                                fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, userId, followId);
                            } catch (Exception e) {
                                // No further page: collect this page and check comments directly
                                L.d("iterator = ex");
                                try {
                                    JSONArray array = json.getJSONArray("data");
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject jsonObject = array.getJSONObject(i);
                                        mediaId.put(jsonObject.getString("id"), jsonObject);
                                    }
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                }
                                // The follow loop is passed as out, so getComments resumes it
                                // after checking these media; if the data could not be read,
                                // whatever was collected is checked.
                                getComments(context, onAnalyticListener, mediaId, userId, pauseRunnable, followId);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // A failed first-page request skips this follow by resuming the follow
                            // loop.
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(followId));
                    L.d("iterator = " + step);
                    if (step == keys.length) {
                        pauseRunnable.setFinish();
                        onAnalyticListener.onSuccess();
                    }
                } catch (Exception e) {
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        }, 700);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Fetches one follow's remaining media pages one at a time into the shared mediaId map.
     * fullUrl grows by one entry per page, so step n requests the url saved by the page before:
     * the first page stores url A at index 0, step 0 fetches A, and A's next_url B becomes index 1
     * for step 1.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, PauseRunnable out, String userId, String followId) {
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            // Set in onCreate to the runnable driving this listener, so the request callbacks can
            // resume or finish it.
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int step) {
                L.d("fullUrl " + step);
                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject json) {
                        try {
                            JSONArray array = json.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                mediaId.put(jsonObject.getString("id"), jsonObject);
                            }
                            L.d("get_Likes_mediaId_size = " + mediaId.size());
                            // The page's media are merged before next_url is read, so the last
                            // page, which lacks next_url, still has its media kept when the catch
                            // hands off.
                            fullUrl.add(json.getJSONObject("pagination").getString("next_url"));
                            // Resuming lets the paging loop request the url just appended.
                            pauseRunnable.setResume();
                        } catch (Exception e) {
                            L.d("fullUrl ex " + mediaId.size());
                            // getComments receives out, the follow loop, so resuming after the
                            // comments returns to the next follow while this paging loop is
                            // finished.
                            getComments(context, onAnalyticListener, mediaId, userId, out, followId);
                            pauseRunnable.setFinish();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                        // A failed page ends paging as the last page does.
                        getComments(context, onAnalyticListener, mediaId, userId, out, followId);
                        pauseRunnable.setFinish();
                    }
                }, context, fullUrl.get(step));
            }

            @Override
            public void onFinish() {

            }
        }, 700);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }
}
