/*
 * Finds, for each account a user follows, which of that account's media the user has liked. A
 * FollowsManager run first fills mapFollows through onStepMap, and its onSuccess starts
 * getMediaById, which walks the follow ids on a PauseRunnable thread and fetches each account's
 * media. Each media map is handed to getLikes, which walks the media ids on a second runner, looks
 * for userId in each like list, reports matches through onStepPhotos and resumes the outer runner
 * when it ends. isStop, set by setStop, is checked at each call of both runners and finishes them.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.likes;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.old_managers.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutLikesManager implements IAnalyzeManager {
    /**
     * Replaced with a new map on each media response in getMediaById, so it only holds the media
     * of the latest follow handled.
     */
    protected Map<String, JSONObject> mediaId;
    /**
     * Filled by onStepMap from FollowsManager and keyed by follow id; getMediaById reads its keys
     * once FollowsManager reports success.
     */
    protected Map<String, JSONObject> mapFollows = new HashMap<>();
    /**
     * Index of the follow currently being handled, also sent out as progress.
     */
    protected int step = 0;
    protected int length = 0;
    /**
     * Set by setStop; both runners check it on each call and finish themselves.
     */
    protected boolean isStop = false;
    /**
     * Holds the FollowsManager run started by getUserFollows.
     */
    protected IAnalyzeManager iAnalyzeManager;
    private boolean isPaused;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        getUserFollows(context, onAnalyticListener, userId, sum);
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
        // Returns null; matching media reach the caller through onStepPhotos instead.
        return null;
    }

    private void getUserFollows(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        // The follows list must be complete before any media request, so the media walk is started
        // from this run's onSuccess rather than here.
        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                getMediaById(context, onAnalyticListener, mapFollows, sum, userId);
            }

            @Override
            public void onStep(ArrayList<JSONObject> data) {


            }

            @Override
            public void onStepMap(Map<String, JSONObject> data) {
                // Each page of follows is merged into mapFollows and also forwarded to the caller;
                // a repeated id overwrites the earlier entry.
                mapFollows.putAll(data);
                onAnalyticListener.onStepMap(data);
                L.d("mapFollows = " + data.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> data) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> data) {

            }

            @Override
            public void onProgress(double step, double length) {
                // Progress from the follows stage is reported as a fixed 0 of 1, whatever the
                // inner values; per-follow progress comes later from getMediaById.
                onAnalyticListener.onProgress(0, 1);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, sum);
    }

    /*Get other user media for user_Follows.size()*/
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer sum, String userId) {
        // Keys are copied once, so follows added after this point are not walked, and HashMap
        // order decides the order of requests.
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
                // Progress is index i out of the follow count, for example 3 of 40 while the
                // fourth follow is handled.
                step = i;
                onAnalyticListener.onProgress(step, mapFollows.size());
                try {
                    // An index past the last key throws here, and the catch below finishes the
                    // runner and reports success.
                    final String id = keys[i];

                    // Once stopped the runner is finished, but the request for this follow is
                    // still sent.
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }

                    // Long.parseLong makes a non-numeric follow id throw before any request, which
                    // ends the whole walk through the catch below.
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                // A fresh map per response, so getLikes sees only this follow's
                                // media.
                                mediaId = new HashMap<>();

                                JSONArray data = jsonObject.getJSONArray("data");

                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject value = data.getJSONObject(i);
                                    mediaId.put(value.getString("id"), value);
                                }

                                L.d("get_Likes_mediaId_size = " + mediaId.size());

                                // The outer runner is not resumed on this path; getLikes resumes
                                // it through out when its likes pass for this follow ends.
                                getLikes(context, onAnalyticListener, mediaId, userId, pauseRunnable, id);
                            } catch (Exception ex) {
                                // A malformed response resumes the runner at once, skipping the
                                // likes pass for this follow.
                                pauseRunnable.setResume();
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(id));

                    L.d("iterator = " + i);
                    if (i == keys.length) {
                        pauseRunnable.setFinish();
                        onAnalyticListener.onSuccess();
                    }

                } catch (Exception e) {
                    // Any exception, including the out-of-range index, ends the walk and is
                    // reported as success, not as an error.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /*Get User Id in Likes to media.size()*/
    public void getLikes(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mediaId, String userId, PauseRunnable out, String followId) {
        // Local to this call, so each onStepPhotos report holds only the photos found for
        // followId.
        final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
        // Grows across all media of this follow; the same list is stored again under followId on
        // every match.
        final ArrayList<JSONObject> photos = new ArrayList<>();

        final String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);

        L.d("get_Likes_mediaId = " + keys.length);

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int i) {
                // The runner resumes itself at the start of every call rather than from the
                // response callbacks.
                pauseRunnable.setResume();
                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    // With no media, keys[0] already throws and the catch resumes the outer runner
                    // straight away.
                    final String id = keys[i];

                    L.d("get_Likes_mediaId = " + id + " " + i);

                    InstagramApi.requestGetLikes(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                JSONArray data = jsonObject.getJSONArray("data");
                                for (int i = 0; i < data.length(); i++) {
                                    // A media counts when userId is among its likers; the loop
                                    // returns after the first match, so a media is added at most
                                    // once.
                                    if (userId.equals(data.getJSONObject(i).getString("id"))) {
                                        photos.add(mediaId.get(id));
                                        finalList.put(followId, photos);
                                        L.d("get_Likes_mediaId = WWWWOOOOOWWWW");
                                        L.d("mapfinalMedia " + followId + " " + finalList.get(followId).size() + " " + finalList.get(followId));
                                        // The whole map is sent after every match, for example
                                        // after the second liked media the caller gets followId
                                        // with a list of two.
                                        onAnalyticListener.onStepPhotos(finalList);
                                        return;
                                    }
                                }

                            } catch (Exception e) {
                                L.d("get_Likes2 EX");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {

                        }
                    }, context, id);

                    if (i == keys.length) {
                        L.d("pause " + keys.length + " " + i);
                        out.setResume();
                        pauseRunnable.setFinish();
                    }
                } catch (Exception e) {
                    L.d("ex ");
                    // Resuming out hands control back to the follow walk in getMediaById; an index
                    // past the last media key also ends up here.
                    out.setResume();
                    pauseRunnable.setFinish();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                L.d("ex ");
            }
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }
}
