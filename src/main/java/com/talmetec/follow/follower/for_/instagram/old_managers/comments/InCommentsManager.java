/*
 * Collects, for the user's own media, which accounts commented on which posts. getMyMedia fetches
 * the first page of userId's media. If that page has a next_url, fullImages follows pagination
 * URLs until a page lacks one or fails, and then getComments requests comments for every collected
 * media id. Each stage runs its own PauseRunnable on a new thread, and the next stage is started
 * from a network callback. The fields step, sumStep, finalList, mapLiked and isStop are shared
 * across these stages and threads, and partial results go out through onStepPhotos and onStepMap
 * as each media's comments arrive.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.comments;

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

public class InCommentsManager implements IAnalyzeManager {

    /**
     * Commenter id to that commenter's "from" object, accumulated over all media and passed whole
     * to onStepMap.
     */
    protected Map<String, JSONObject> mapLiked = new HashMap<>();
    /**
     * Progress counter: fullImages sets it to its page index, and getComments adds one per media.
     */
    protected int step = 0;
    protected int length = 0;
    /**
     * Commenter id to the list of the user's media that commenter commented on; userId's own entry
     * is removed after each comments response.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    protected IAnalyzeManager iAnalyzeManager;
    protected boolean isStop = false;
    String userId;
    /**
     * Total passed to onProgress by fullImages and getComments, set in getMyMedia.
     */
    int sumStep;

    public InCommentsManager() {
    }

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer countPhotos) {
        // Stored before the scan starts so getComments can drop the user's own entry from
        // finalList.
        this.userId = userId;
        getMyMedia(context, onAnalyticListener, userId, countPhotos);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        this.isStop = true;
    }


    @Override
    public List<Map<String, Object>> getResult() {
        // Returns null; results reach callers only through the OnAnalyticListener callbacks.
        return null;
    }


    public void getMyMedia(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        // Integer division: with sum 100 this gives 5 + 100 = 105, and with sum 30 it gives 1 + 30
        // = 31.
        sumStep = (sum / 20) + sum;
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {

                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {

                        // These collections belong to this listener instance and are handed on as
                        // they are, so fullImages or getComments keep adding to the same mediaId
                        // map and URL list.
                        Map<String, JSONObject> mediaId = new HashMap<>();
                        ArrayList<String> fullUrl = new ArrayList<>();

                        @Override
                        public void success(JSONObject posts) {
                            try {
                                // next_url is read before any media is stored, so a first page
                                // without pagination throws here. The catch then re-reads data and
                                // goes straight to getComments, skipping fullImages.
                                fullUrl.add(posts.getJSONObject("pagination").getString("next_url"));
                                JSONArray jsonArray = posts.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    mediaId.put(jsonObject.getString("id"), jsonObject);
                                }
                                L.d("get_Likes_mediaId_size = " + mediaId.size());
                                fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable, sum);
                            } catch (Exception ex) {
                                L.d("iterator = ex");
                                try {
                                    JSONArray jsonArray = posts.getJSONArray("data");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        mediaId.put(jsonObject.getString("id"), jsonObject);
                                    }
                                } catch (Exception eex) {
                                    eex.printStackTrace();
                                }
                                getComments(context, onAnalyticListener, mediaId, sum);
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // A failed first request reaches neither fullImages nor getComments;
                            // the runnable is only resumed.
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(userId));
                    L.d("iterator = " + iterator);
                } catch (Exception ex) {
                    // A userId that Long.parseLong rejects ends the scan here with onSuccess.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
            }
        }, 500L);
        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }

    /**
     * Follows pagination one URL per call: fullUrl.get(iterator) reads the URL appended by the
     * previous response, so the list stays one entry ahead of the index. Starting with one URL,
     * call 0 fetches page 2 and appends its next_url as entry 1, and call 1 fetches that.
     */
    public void fullImages(Context context, OnAnalyticListener onAnalyticListener, ArrayList<String> fullUrl, Map<String, JSONObject> mediaId, PauseRunnable out, int sum) {
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {
                L.d("fullUrl " + iterator);
                // Progress is shown here only for a requested count of 20 or more; below that, the
                // first onProgress comes from getComments.
                if (sum >= 20) {
                    step = iterator;
                    onAnalyticListener.onProgress(step, sumStep);
                }
                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject posts) {
                        try {
                            JSONArray jsonArray = posts.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                mediaId.put(jsonObject.getString("id"), jsonObject);
                            }
                            L.d("get_Likes_mediaId_size = " + mediaId.size());
                            // data is stored before next_url is read, so the last page's media are
                            // kept when the missing next_url throws and the catch moves on to
                            // getComments.
                            fullUrl.add(posts.getJSONObject("pagination").getString("next_url"));
                            pauseRunnable.setResume();
                        } catch (Exception ex) {
                            L.d("fullUrl ex " + mediaId.size());
                            getComments(context, onAnalyticListener, mediaId, sum);
                            // This runnable is finished after getComments has started its own
                            // thread, so paging stops while comment requests begin.
                            pauseRunnable.setFinish();
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                        // A failed page ends paging as the last page does.
                        getComments(context, onAnalyticListener, mediaId, sum);
                        pauseRunnable.setFinish();
                    }
                }, context, fullUrl.get(iterator));
            }

            @Override
            public void onFinish() {

            }
        }, 500L);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    public void getComments(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mediaId, int sum) {
        // Keys are copied once; each onCall reads keys[iterator], so media added to mediaId
        // afterwards are not requested.
        String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);
        L.d("get_Likes_mediaId = " + keys.length);
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {
                // Adding one instead of assigning continues from the count fullImages left, so
                // page steps and media steps both count toward sumStep.
                step = step + 1;
                onAnalyticListener.onProgress(step, sumStep);
                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    final String id = keys[iterator];
                    L.d("get_Likes_mediaId = " + id + " " + iterator);
                    InstagramApi.requestGetComments(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject posts) {
                            // stepMap pairs each commenter on this media with a one-item list
                            // holding the media.
                            Map<String, ArrayList<JSONObject>> stepMap = new HashMap<>();
                            try {

                                JSONArray jsonArray = posts.getJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    ArrayList<JSONObject> list = new ArrayList<>();
                                    list.add(mediaId.get(id));
                                    stepMap.put(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"), list);
                                    mapLiked.put(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"), jsonArray.getJSONObject(i).getJSONObject("from"));
                                    // A commenter already in finalList gets this media appended to
                                    // their list, and a new commenter gets the one-item list. A
                                    // user who commented on posts A and B ends with [A, B], and
                                    // two comments by one user on A append A twice.
                                    if (!finalList.isEmpty() && finalList.containsKey(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"))) {

                                        ArrayList<JSONObject> addList = new ArrayList<>();
                                        addList = finalList.get(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"));
                                        addList.add(mediaId.get(id));
                                        finalList.put(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"), addList);
                                        L.d("get_Likes_mediaId = addPhoto " + addList.size());
                                    } else {
                                        finalList.put(jsonArray.getJSONObject(i).getJSONObject("from").getString("id"), list);
                                    }
                                }
                                if (finalList.isEmpty()) {
                                    finalList.putAll(stepMap);
                                }
                                // The user's own comments are dropped after every response, since
                                // each later response can add the user back.
                                if (finalList.containsKey(userId)) {
                                    finalList.remove(userId);
                                }
                                L.d("get_Likes_mediaId = WWWWOOOOOWWWW " + mapLiked.size());
                                pauseRunnable.setResume();
                                // The listener receives the shared finalList and mapLiked maps
                                // themselves, so later responses keep changing the maps it already
                                // holds.
                                onAnalyticListener.onStepPhotos(finalList);
                                onAnalyticListener.onStepMap(mapLiked);
                            } catch (Exception ex) {
                                L.d("get_Likes2 EX");
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // A failed comments request only resumes the runnable; nothing is
                            // recorded for that media.
                            pauseRunnable.setResume();
                        }
                    }, context, id);
                    if (iterator == keys.length) {
                        L.d("pause " + keys.length + " " + iterator);
                        onAnalyticListener.onSuccess();
                        pauseRunnable.setFinish();
                    }
                } catch (Exception ex) {
                    // Reading past the last key lands here, so this catch is where onSuccess
                    // reports the end of the comment scan.
                    L.d("ex ");
                    onAnalyticListener.onSuccess();
                    pauseRunnable.setFinish();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                // Only logs; results and completion are reported from onCall and its callbacks.
                L.d("ex ");
            }
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

}
