/*
 * Finds, for one user, which media of each account they follow carry a comment written by that
 * user. runWithContext starts a FollowsManager that streams follow maps into mapFollows; when it
 * succeeds, getMediaById walks the follow ids on a PauseRunnable thread and requests each follow's
 * media, and getComments walks that media on a second PauseRunnable thread, requesting the
 * comments of each item. Matches are reported through onStepPhotos, keyed by follow id. The
 * comment loop resumes the follow loop through the PauseRunnable it receives as out, and isStop,
 * set by setStop, is read at each step of both loops.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.comments;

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

public class OutCommentsManager implements IAnalyzeManager {
    protected IAnalyzeManager iAnalyzeManager;
    Thread threadLoop;
    /**
     * Follow id to follow JSON, filled from onStepMap during the follows phase and read by
     * getMediaById. It is never cleared, so a second run on the same instance adds to the follows
     * of the first.
     */
    protected Map<String, JSONObject> mapFollows = new HashMap<>();
    /**
     * Index of the follow being processed by getMediaById, also sent out as progress.
     */
    protected int step = 0;
    protected int length = 0;
    protected boolean isStop = false;
    /**
     * Media of the follow whose media response arrived last, keyed by media id. It is replaced by
     * a new map on each response, so getComments gets only that follow's media.
     */
    protected Map<String, JSONObject> mediaId;
    private boolean isPaused;


    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String followId, Integer length) {
        getUserFollows(context, onAnalyticListener, followId, length);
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
     * Results reach the caller only through the listener callbacks.
     */
    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }

    /**
     * Runs the follow-collection phase for userId, passing length through to FollowsManager
     * unchanged.
     */
    private void getUserFollows(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer length) {

        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The follow list is complete only here, so the media phase starts from the full
                // mapFollows rather than from partial steps.
                getMediaById(context, onAnalyticListener, mapFollows, length, userId);
            }

            @Override
            public void onStep(ArrayList<JSONObject> data) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> mapStep) {
                // Each page of follows is merged into mapFollows and forwarded to the caller's
                // listener.
                mapFollows.putAll(mapStep);
                onAnalyticListener.onStepMap(mapStep);
                L.d("mapFollows = " + mapStep.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> data) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> data) {

            }

            @Override
            public void onProgress(double step, double size) {
                // The caller sees the follows phase only as a fixed 0 of 1, whatever
                // FollowsManager reports.
                onAnalyticListener.onProgress(0, 1);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, length);
    }

    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer length, String userId) {
        // Keys are copied into an array so the loop can index follows by step; three follows give
        // keys[0] to keys[2].
        String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        L.d("get_Likes_mediaId1 = " + keys.length);
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            // Set in onCreate to the runnable that drives this listener, so callbacks inside
            // onCall can resume or finish it.
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int step) {
                OutCommentsManager.this.step = step;
                // Progress is step out of the follow count, for example 2 of 5 while the third
                // follow is handled.
                onAnalyticListener.onProgress(OutCommentsManager.this.step, mapFollows.size());
                try {
                    // When step reaches keys.length this index throws, and the catch below
                    // finishes the loop and calls onSuccess, which ends the run.
                    String followId = keys[step];
                    if (isStop)
                        pauseRunnable.setFinish();
                    // The follow id is parsed as a long; a non-numeric id throws into the same
                    // catch, which ends the whole loop as a success.
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject json) {
                            try {
                                mediaId = new HashMap<>();
                                JSONArray array = json.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    mediaId.put(jsonObject.getString("id"), jsonObject);
                                }
                                L.d("get_Likes_mediaId_size = " + mediaId.size());

                                // This runnable goes to getComments as out, which resumes it once
                                // that follow's media are done; a malformed response resumes it in
                                // the catch instead, so the next follow is fetched.
                                getComments(context, onAnalyticListener, mediaId, userId, pauseRunnable, followId);
                            } catch (Exception e) {
                                pauseRunnable.setResume();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // A failed media request skips this follow by resuming the follow loop
                            // directly.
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
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }


    public void getComments(Context context, OnAnalyticListener
            onAnalyticListener, Map<String, JSONObject> mediaId, String userId,
                            PauseRunnable out,
                            String followId) {
        // Both are shared by every callback of this getComments call, so photos gathers all
        // matched media of one follow and finalList maps that follow id to it.
        Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
        ArrayList<JSONObject> photos = new ArrayList<>();
        String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);
        L.d("get_Likes_mediaId = " + keys.length);
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int step) {
                pauseRunnable.setResume();
                try {
                    if (isStop)
                        pauseRunnable.setFinish();
                    // As in the follow loop, step equal to keys.length makes this index throw, and
                    // the catch resumes out and finishes. An empty media map throws at step 0, so
                    // a follow without media goes straight back to the follow loop.
                    String id = keys[step];
                    L.d("get_Likes_mediaId = " + id + " " + step);
                    InstagramApi.requestGetComments(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject json) {
                            try {
                                JSONArray array = json.getJSONArray("data");
                                // Report the media once the user is found among its commenters
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    // Comments by anyone other than userId are skipped; the first
                                    // match adds the media once and the break stops scanning its
                                    // remaining comments.
                                    if (!userId.equals(jsonObject.getJSONObject("from").getString("id")))
                                        continue;
                                    photos.add(mediaId.get(id));
                                    finalList.put(followId, photos);
                                    L.d("get_Likes_mediaId = WWWWOOOOOWWWW");
                                    L.d("mapfinalMedia " + followId + " " + finalList.get(followId).size() + " " + finalList.get(followId));
                                    // The whole finalList is sent each time, so the listener sees
                                    // this follow's list grow, for example to size 2 after a
                                    // second matched media.
                                    onAnalyticListener.onStepPhotos(finalList);
                                    break;
                                }

                            } catch (Exception e) {
                                // A malformed comment response skips this media without stopping
                                // the loop.
                                L.d("get_Likes2 EX");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                        }
                    }, context, id);
                    if (step == keys.length) {
                        L.d("pause " + keys.length + " " + step);
                        out.setResume();
                        pauseRunnable.setFinish();
                    }

                } catch (Exception e) {
                    L.d("ex ");
                    // Resuming out returns control to the follow loop in getMediaById
                    // so it can move on to the next follow.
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
