/*
 * Replaces the media step of OutLikesManager; the follows phase and getLikes come unchanged from
 * the parent. getMediaById walks follows as the parent does, but a first page with next_max_id
 * hands its media map to fullImages. fullImages fetches page after page on its own PauseRunnable,
 * adding each page to the same map, and calls getLikes once a page has no cursor. getLikes then
 * resumes the follow walk, so each follow is still finished before the next begins.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.likes;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through next_max_id so that every media item of a follow is loaded before likes are
 * checked. Like the parent class, it calls onSuccess at the end.
 */
public class SlowOutLikesManager extends OutLikesManager {

    /**
     * Shadows the parent's private delay with a value from the same source, since the parent field
     * is not visible here.
     */
    private long delay = Define.getDelay();
    private String nextMaxId = null;

    @Override
    public void getMediaById(final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> mapFollows, final Integer sum, final String userId) {

        final String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        L.d("get_Likes_mediaId1 = " + keys.length);

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int iterator) {
                step = iterator;
                // The pass ends with onSuccess. Matches were already reported through onStepPhotos.
                if (iterator == keys.length) {
                    onAnalyticListener.onSuccess();
                    pauseRunnable.setFinish();
                } else {
                    onAnalyticListener.onProgress(step, mapFollows.size());
                    final String id = keys[iterator];
                    if (isStop) {
                        pauseRunnable.setFinish();
                    } else {
                        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                            // Created for each follow request, so all pages of one follow go into
                            // one map and one cursor list that no other follow shares; with media
                            // ids as keys, an item repeated across pages is stored once.
                            Map<String, JSONObject> listMediaId = new HashMap<>();
                            ArrayList<String> fullUrl = new ArrayList<>();

                            @Override
                            public void success(final JSONObject jsonObject) {
                                try {
                                    JSONArray data = jsonObject.getJSONArray("items");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject media = data.getJSONObject(i);
                                        listMediaId.put(media.getString("id"), media);
                                    }

                                    L.d("get_Likes_mediaId_size = " + listMediaId.size());
                                    // more pages: load them all before counting likes
                                    if (jsonObject.has("next_max_id")) {
                                        // The first cursor goes in at index 0, where fullImages
                                        // starts reading.
                                        fullUrl.add(jsonObject.getString("next_max_id"));
                                        fullImages(onAnalyticListener, fullUrl, listMediaId, pauseRunnable, userId, id);
                                    } else {
                                        // A single page goes straight to the likes check, as in
                                        // the parent.
                                        getLikes(onAnalyticListener, listMediaId, userId, pauseRunnable, id);
                                    }


                                } catch (JSONException e) {
                                    L.d("iterator = ex");
                                    // A first page that fails to parse moves the walk on to the
                                    // next follow.
                                    pauseRunnable.setResume();
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure() {
                                pauseRunnable.setResume();
                            }
                        }, id, null);
                        L.d("iterator = " + iterator);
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
     * Reads further media pages of one follow, using entry i of fullUrl as the cursor for call i,
     * and passes the whole map to getLikes together with the follow walk's runnable.
     */
    public void fullImages(final OnAnalyticListener onAnalyticListener, final ArrayList<String> fullUrl, final Map<String, JSONObject> listMediaId, final PauseRunnable outerPauseRunnable, final String userId, final String id) {

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int iterator) {
                L.d("fullUrl " + iterator);
                InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(final JSONObject jsonObject) {
                        try {
                            JSONArray data = jsonObject.getJSONArray("items");
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject media = data.getJSONObject(i);
                                listMediaId.put(media.getString("id"), media);

                            }
                            L.d("get_Likes_mediaId_size = " + listMediaId.size());
                            if (jsonObject.has("next_max_id")) {
                                // Appending before resuming keeps a cursor ready at the next
                                // index: the first page gives A, so fullUrl is [A]; call 0 reads A
                                // and adds B; call 1 reads B, finds no cursor and starts getLikes.
                                fullUrl.add(jsonObject.getString("next_max_id"));
                                pauseRunnable.setResume();
                            } else {
                                getLikes(onAnalyticListener, listMediaId, userId, outerPauseRunnable, id);
                                // Only this pager ends here; getLikes resumes outerPauseRunnable
                                // later, when its likes pass ends.
                                pauseRunnable.setFinish();
                            }

                        } catch (JSONException e) {
                            L.d("fullUrl ex " + listMediaId.size());
                            // A malformed later page drops the rest of this follow's pages and
                            // moves the follow walk on.
                            outerPauseRunnable.setResume();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                        // A failed later page skips this follow, as a failed first page does.
                        outerPauseRunnable.setResume();
                    }
                }, id, fullUrl.get(iterator));
            }

            @Override
            public void onFinish() {
            }

        }, delay);

        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }


}
