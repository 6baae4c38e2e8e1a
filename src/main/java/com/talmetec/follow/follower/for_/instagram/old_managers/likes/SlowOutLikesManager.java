/*
 * Variant of OutLikesManager that pages through each follow's full media list before checking
 * likes. getMediaById fetches the first media page per follow into a map owned by that request's
 * listener and records the pagination next_url. fullImages then requests the recorded urls in
 * turn, adding media and each following next_url. When a page has no next_url or a request fails,
 * the collected map goes to the inherited getLikes, which resumes the follow runner when done.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.likes;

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

public class SlowOutLikesManager extends OutLikesManager {

    /*Get other user media for user_Follows.size()*/
    @Override
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer sum, String userId) {
        final String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);

        L.d("get_Likes_mediaId1 = " + keys.length);

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int i) {
                step = i;
                onAnalyticListener.onProgress(step, mapFollows.size());
                try {
                    final String id = keys[i];

                    if (isStop) {
                        pauseRunnable.setFinish();
                    }

                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        // Each follow's request gets its own media map and url list, unlike the
                        // shared mediaId field of the parent, so pages from different follows do
                        // not mix.
                        Map<String, JSONObject> mediaId = new HashMap<>();
                        // Pagination urls in order; each page read adds the url of the page after
                        // it.
                        ArrayList<String> fullUrl = new ArrayList<>();
                        @Override
                        public void success(JSONObject jsonObject) {
                            try {

                                // Read before the data, so a first page without next_url throws
                                // here and the catch parses its data and goes straight to
                                // getLikes.
                                fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));

                                JSONArray data = jsonObject.getJSONArray("data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject value = data.getJSONObject(i);
                                    mediaId.put(value.getString("id"), value);
                                }

                                L.d("get_Likes_mediaId_size = " + mediaId.size());

                                // Paging takes over here; the follow runner is resumed later by
                                // getLikes, which gets pauseRunnable as out.
                                fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, userId, id);
                            } catch (Exception ex) {
                                L.d("iterator = ex");
                                try {
                                    // Re-parses the data because the throw may have come before
                                    // the loop above; ids already put are just overwritten.
                                    JSONArray data = jsonObject.getJSONArray("data");

                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject value = data.getJSONObject(i);
                                        mediaId.put(value.getString("id"), value);
                                    }
                                } catch (Exception et) {
                                    et.printStackTrace();
                                }

                                getLikes(context, onAnalyticListener, mediaId, userId, pauseRunnable, id);

                                ex.printStackTrace();

                            }
                        }

                        @Override
                        public void failure() {
                            // A failed first page resumes the follow runner without checking likes
                            // for this follow.
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(id));

                    L.d("iterator = " + i);
                    if (i == keys.length) {
                        pauseRunnable.setFinish();
                        onAnalyticListener.onSuccess();
                    }

                } catch (Exception e) {
                    // As in the parent, any exception, including an index past the last key, ends
                    // the walk and reports success.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        }, 700L);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Walks fullUrl by index: each successful page adds its media and the next url, then resumes
     * itself so index i+1 finds that url. For example, starting with one url, page 0 adds url 1,
     * page 1 has no next_url, so getLikes runs on the media of all three pages.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, PauseRunnable out, String userId, String id) {
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int i) {
                L.d("fullUrl " + i);
                // fullUrl.get(i) relies on the previous page having added url i.
                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        try {
                            JSONArray data = jsonObject.getJSONArray("data");

                            for (int i = 0; i < data.length(); i++) {
                                JSONObject value = data.getJSONObject(i);
                                mediaId.put(value.getString("id"), value);
                            }
                            L.d("get_Likes_mediaId_size = " + mediaId.size());

                            // Added after the media, so a last page still contributes its data
                            // before the missing next_url throws.
                            fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));
                            pauseRunnable.setResume();
                        } catch (Exception e) {
                            L.d("fullUrl ex " + mediaId.size());
                            // A missing next_url is the normal end of paging: all collected media
                            // go to getLikes with the follow runner as out, then this runner
                            // finishes.
                            getLikes(context, onAnalyticListener, mediaId, userId, out, id);
                            pauseRunnable.setFinish();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                        // A failed page ends paging as the last page does.
                        getLikes(context, onAnalyticListener, mediaId, userId, out, id);
                        pauseRunnable.setFinish();
                    }
                }, context, fullUrl.get(i));
            }

            @Override
            public void onFinish() {

            }
        }, 700L);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }
}
