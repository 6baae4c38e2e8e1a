/*
 * Collects the given user's media and, for each item, the accounts that liked it, building a map
 * from each liker to the media they liked. The work runs in three stages, each on its own thread
 * driven by a PauseRunnable: getMyMedia fetches the first media page, fullImages follows next_url
 * links page by page, and getLikes requests the likers of each collected item. Each stage is
 * started from a response callback of the one before, and fullImages starts getLikes on the page
 * without a next_url or on a failed page. Results reach the listener through onProgress,
 * onStepPhotos and onStepMap, with onSuccess marking the end.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.likes;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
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

public class InLikesManager implements IAnalyzeManager {
    private boolean isPaused;
    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Progress counter shared by the stages: fullImages sets it to the page index, then getLikes
     * increments it once per media item.
     */
    protected int step = 0;
    protected int length = 0;
    /**
     * Set by setStop and read at the start of each onCall in getMyMedia and getLikes; nothing in
     * this class sets it back to false.
     */
    protected boolean isStop = false;
    /**
     * Progress total set in getMyMedia and used by both fullImages and getLikes when they call
     * onProgress.
     */
    int sumStep;
    protected Map<String, JSONObject> mediaId;
    /**
     * Liker id to that liker's JSON from the likes response; a liker seen on several items keeps
     * the copy from the latest response.
     */
    protected Map<String, JSONObject> mapLiked = new HashMap<>();
    /**
     * Liker id to every media item that liker liked, grown across all getLikes responses of a run.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();

    @Override
    public void runWithContext(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer maxSize) {

        // Only the first stage is started here; the later stages are chained from callbacks, so
        // this returns as soon as the first thread starts.
        getMyMedia(context, onAnalyticListener, userId, maxSize);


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
        // Results are delivered only through the listener callbacks; this returns null.
        return null;
    }


    public void getMyMedia(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer maxSize) {

        // The total is the item limit plus a twentieth of it for page steps; e.g. maxSize 100
        // gives 105, while maxSize 15 gives 15 because 15 / 20 is 0 in integer division. A null
        // maxSize throws here on unboxing.
        sumStep = maxSize + maxSize / 20;

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            PauseRunnable pauseRunnable;


            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }


            @Override
            public void onCall(int i) {


                try {
                    // setFinish does not leave onCall, so the request below is still sent on this
                    // call.
                    if (isStop)
                        pauseRunnable.setFinish();

                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        // These collections belong to this listener: mediaId gathers media by id
                        // and fullUrl holds the page links that fullImages walks, so
                        // fullUrl.get(0) is the second page.
                        Map<String, JSONObject> mediaId;
                        ArrayList<String> fullUrl;


                        {
                            mediaId = new HashMap<>();
                            fullUrl = new ArrayList<>();
                        }


                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                // next_url is read before the data, so a response without a next
                                // page throws here and the catch gathers this page's items itself
                                // and goes straight to getLikes.
                                fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));

                                final JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    final JSONObject jsonObject1 = data.getJSONObject(i);
                                    mediaId.put(jsonObject1.getString("id"), jsonObject1);
                                }

                                L.d("get_Likes_mediaId_size = " + mediaId.size());

                                fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, maxSize);


                            } catch (Exception e) {
                                // no further page: collect what is there and go on to the likes
                                L.d("iterator = ex");

                                try {

                                    final JSONArray data = jsonObject.getJSONArray("data");
                                    for (int i = 0; i < data.length(); i++) {
                                        final JSONObject jsonObject1 = data.getJSONObject(i);
                                        mediaId.put(jsonObject1.getString("id"), jsonObject1);
                                    }
                                } catch (Exception et) {


                                    et.printStackTrace();
                                }

                                // getLikes runs even when this page's data could not be read; it
                                // then gets an empty map and reports onSuccess on its first call.
                                getLikes(context, onAnalyticListener, mediaId, maxSize);
                                e.printStackTrace();

                            }


                        }

                        @Override
                        public void failure() {


                            pauseRunnable.setResume();


                        }
                    }, context, Long.parseLong(userId));

                    L.d("iterator = " + i);
                } catch (Exception e) {
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();


                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {

            }

        }, 500L
        );

        Thread thread = new Thread(pauseRunnable);
        thread.start();


    }


    /**
     * Walks pagination: onCall(i) fetches fullUrl.get(i), and each successful page appends its
     * next_url, so the list stays one entry ahead of the index. The walk ends on the first page
     * without a next_url, or on a failed page.
     */
    public void fullImages(final Context context, final OnAnalyticListener onAnalyticListener, final ArrayList<String> fullUrl, final Map<String, JSONObject> mediaId, final PauseRunnable out, final int maxSize) {

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            PauseRunnable pauseRunnable;


            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }


            @Override
            public void onCall(int i) {

                L.d("fullUrl " + i);

                // Page progress is reported only when maxSize is at least 20, the same case in
                // which sumStep holds a share for page steps.
                if (maxSize >= 20) {
                    step = i;
                    onAnalyticListener.onProgress(step, sumStep);
                }


                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {

                    @Override
                    public void success(JSONObject jsonObject) {


                        try {

                            // Items are stored before next_url is read, so the last page's media
                            // are kept when that lookup below throws.
                            final JSONArray data = jsonObject.getJSONArray("data");
                            for (int i = 0; i < data.length(); i++) {
                                final JSONObject jsonObject1 = data.getJSONObject(i);
                                mediaId.put(jsonObject1.getString("id"), jsonObject1);
                            }

                            L.d("get_Likes_mediaId_size = " + mediaId.size());

                            fullUrl.add(jsonObject.getJSONObject("pagination").getString("next_url"));
                            pauseRunnable.setResume();

                        } catch (Exception e) {
                            L.d("fullUrl ex " + mediaId.size());

                            // getLikes receives the map this walk filled, keyed by media id, so an
                            // item repeated across pages is requested once.
                            getLikes(context, onAnalyticListener, mediaId, maxSize);
                            pauseRunnable.setFinish();
                            e.printStackTrace();

                        }


                    }

                    @Override
                    public void failure() {
                        // A failed page ends the walk as the last page does.
                        getLikes(context, onAnalyticListener, mediaId, maxSize);
                        pauseRunnable.setFinish();
                    }
                }, context, fullUrl.get(i));


            }

            @Override
            public void onFinish() {

            }

        }, 500L
        );

        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }


    public void getLikes(final Context context, final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> media, final int maxSize) {


        // The keys are copied so onCall can use its index directly as an array position.
        final String[] keys = media.keySet().toArray(new String[media.size()]);

        L.d("get_Likes_mediaId = " + keys.length);

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            PauseRunnable pauseRunnable;


            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }


            @Override
            public void onCall(int i) {

                // step is incremented rather than set, so it carries on from the page index
                // fullImages left and stays within sumStep's page share.
                step++;
                onAnalyticListener.onProgress(step, sumStep);

                try {
                    if (isStop)
                        pauseRunnable.setFinish();
                    // Past the last key this access throws and the catch reports onSuccess and
                    // finishes, which is how this stage ends; an empty map ends on the first call.
                    final String id = keys[i];

                    L.d("get_Likes_mediaId = " + id + " " + i);

                    InstagramApi.requestGetLikes(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            final Map<String, ArrayList<JSONObject>> stepMap = new HashMap<>();

                            try {


                                JSONArray jsonArray = jsonObject.getJSONArray("data");

                                for (int i = 0; i < jsonArray.length(); i++) {

                                    // Each liker gets its own one-item list, so a list placed in
                                    // finalList is never shared between likers.
                                    final ArrayList<JSONObject> photos = new ArrayList<>();
                                    photos.add(media.get(id));

                                    stepMap.put(jsonArray.getJSONObject(i).getString("id"), photos);

                                    mapLiked.put(jsonArray.getJSONObject(i).getString("id"), jsonArray.getJSONObject(i));

                                    // A liker already in finalList from an earlier item gets this
                                    // item appended; e.g. item A liked by u1 and u2, then item B
                                    // liked by u1, leaves u1 with [A, B] and u2 with [A].
                                    if (!finalList.isEmpty() && finalList.containsKey(jsonArray.getJSONObject(i).getString("id"))) {

                                        ArrayList<JSONObject> addPhoto = new ArrayList<>();
                                        addPhoto = finalList.get(jsonArray.getJSONObject(i).getString("id"));
                                        addPhoto.add(media.get(id));
                                        finalList.put(jsonArray.getJSONObject(i).getString("id"), addPhoto);
                                        L.d("get_Likes_mediaId = addPhoto " + addPhoto.size());

                                    } else
                                        finalList.put(jsonArray.getJSONObject(i).getString("id"), photos);

                                }

                                if (finalList.isEmpty())
                                    finalList.putAll(stepMap);

                                L.d("get_Likes_mediaId = WWWWOOOOOWWWW " + mapLiked.size());
                                pauseRunnable.setResume();


                                // The listener receives the whole cumulative maps after every
                                // item, not only this item's likers.
                                onAnalyticListener.onStepPhotos(finalList);

                                onAnalyticListener.onStepMap(mapLiked);


                            } catch (Exception e) {
                                L.d("get_Likes2 EX");
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void failure() {
                            // A failed likes request skips that media.
                            pauseRunnable.setResume();
                        }
                    }, context, id);

                    if (i == keys.length) {
                        L.d("pause " + keys.length + " " + i);
                        onAnalyticListener.onSuccess();

                        pauseRunnable.setFinish();
                    }
                } catch (Exception e) {

                    L.d("ex ");
                    onAnalyticListener.onSuccess();

                    pauseRunnable.setFinish();

                    e.printStackTrace();
                }


            }

            @Override
            public void onFinish() {
                L.d("ex ");

            }

        }
        );

        // This stage runs on its own thread, so getLikes returns at once and reports through the
        // listener.
        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }

}
