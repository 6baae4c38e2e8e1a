/*
 * Finds which posts of the accounts a user follows carry that user's like. A FollowsManager run
 * first fills mapFollows; its onSuccess starts getMediaById, which walks the follow ids one by one
 * on a PauseRunnable thread and fetches each follow's media. Each media map goes to getLikes,
 * which walks the media on a second PauseRunnable and scans each liker list for the user's id. The
 * inner pass resumes the outer one when it ends, so each follow is finished before the next
 * starts. Matches reach the listener through onStepPhotos on the main thread, and isStop ends
 * either pass at its next index.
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
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutLikesManager implements IAnalyzeManager {

    /**
     * Holds the FollowsManager created for the first phase.
     */
    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Media of the follow being checked, keyed by media id; a new map replaces it on every media
     * response.
     */
    Map<String, JSONObject> listMediaId;

    /**
     * Follows from every onStepMap batch, keyed by follow id; putAll means a repeated id keeps
     * only its latest object.
     */
    protected Map<String, JSONObject> mapFollows = new HashMap<>();
    /**
     * step mirrors the index of the follow that getMediaById is processing.
     */
    protected int step = 0, length = 0;
    /**
     * Passed to every PauseRunnable this class creates.
     */
    private long delay = Define.getDelay();
    /**
     * Set by setStop and read before each follow and each media request, so a stop takes effect at
     * the next index, not in the middle of a request.
     */
    protected boolean isStop = false;
    /**
     * Bound to the main looper, so onStepPhotos runs on the UI thread and not on the worker that
     * parsed the likers.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        getUserFollows(context, onAnalyticListener, userId, sum);
    }

    @Override
    public boolean isStop() {
        return this.isStop;
    }

    @Override
    public void setStop() {
        this.isStop = true;
    }

    /**
     * Results go out only through listener callbacks; this returns null.
     */
    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }


    /**
     * Runs FollowsManager for userId and sum, relays its map batches and errors to the caller, and
     * starts the media pass only from its onSuccess, after all batches are in mapFollows.
     */
    private void getUserFollows(Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {
        iAnalyzeManager = new FollowsManager();
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                getMediaById(onAnalyticListener, mapFollows, sum, userId);
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataList) {
                mapFollows.putAll(dataList);
                onAnalyticListener.onStepMap(dataList);
                L.d("mapFollows = " + dataList.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // The follows phase reports a fixed 0 of 1 instead of its own counts; real
                // progress starts in getMediaById.
                onAnalyticListener.onProgress(0, 1);
            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, sum);
    }

    public void getMediaById(final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> mapFollows, final Integer sum, final String userId) {

        // Copies the ids into an array so the runnable's index can address them; their order is
        // the map's iteration order.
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
                // The index one past the last id ends the pass: with 3 follows, indexes 0 to 2
                // fetch media and index 3 finishes and reports onSuccess.
                if (iterator == keys.length) {
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                } else {
                    // Progress is index over total, e.g. 1 of 3 while the second follow is
                    // processed.
                    onAnalyticListener.onProgress(step, mapFollows.size());
                    if (isStop) {
                        pauseRunnable.setFinish();
                    } else {
                        final String id = keys[iterator];
                        // No cursor is passed, so only the first media page is read;
                        // SlowOutLikesManager reads the later pages.
                        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                            @Override
                            public void success(final JSONObject jsonObject) {
                                try {
                                    listMediaId = new HashMap<>();
                                    JSONArray data = jsonObject.getJSONArray("items");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject media = data.getJSONObject(i);
                                        listMediaId.put(media.getString("id"), media);

                                    }
                                    L.d("get_Likes_mediaId_size = " + listMediaId.size());
                                    // the likes pass resumes this runnable once all media are checked
                                    getLikes(onAnalyticListener, listMediaId, userId, pauseRunnable, id);

                                } catch (JSONException e) {
                                    // A media page that cannot be read skips this follow.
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
     * Checks each media item of one follow for a like by userId on its own PauseRunnable, and
     * resumes outerPauseRunnable once every item is done so the follow walk can go on.
     */
    public void getLikes(final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> listMediaId, final String userId, final PauseRunnable outerPauseRunnable, final String followId) {
        // finalList only ever holds followId, mapped to photos, which grows with each match; each
        // onStepPhotos call carries the follow's matches so far, e.g. two liked posts give one
        // call with one item, then one with two.
        final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
        final ArrayList<JSONObject> photos = new ArrayList<>();
        final String[] keys = listMediaId.keySet().toArray(new String[listMediaId.size()]);
        L.d("get_Likes_mediaId = " + keys.length);

        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int iterator) {
                // With no media, keys.length is 0, so index 0 already resumes the outer walk.
                if (iterator == keys.length) {
                    L.d("pause " + keys.length + " " + iterator);
                    outerPauseRunnable.setResume();
                    pauseRunnable.setFinish();
                } else {

                    // A like_count that fails to parse is logged, and the item is still checked.
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = listMediaId.get(keys[iterator]);
                        // media without likes is skipped
                        if (jsonObject.getInt("like_count") == 0) {
                            pauseRunnable.setResume();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (isStop) {
                        pauseRunnable.setFinish();
                    } else {
                        final String id = keys[iterator];
                        L.d("get_Likes_mediaId = " + id + " " + iterator);

                        // Requests the liker list of this media id.
                        InstagramPrivateApi.getLikes(new InstagramApi.OnInstaListener() {
                            @Override
                            public void success(final JSONObject jsonObject) {
                                // Parsing runs on a new thread; every outcome ends in setResume,
                                // so the next media item follows.
                                final Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONArray data = jsonObject.getJSONArray("users");
                                            L.d("get_Likes_count = " + data.length());
                                            for (int i = 0; i < data.length(); i++) {
                                                // pk is read as a long and turned into text to
                                                // compare with userId, e.g. pk 12345 matches
                                                // "12345".
                                                if (userId.equals("" + data.getJSONObject(i).getLong("pk"))) {
                                                    photos.add(listMediaId.get(id));
                                                    finalList.put(followId, photos);
                                                    // Posting to the main-looper handler moves the
                                                    // callback off this worker thread.
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            onAnalyticListener.onStepPhotos(finalList);
                                                        }
                                                    });

                                                    // One match is enough for this media item.
                                                    break;
                                                }
                                            }
                                            pauseRunnable.setResume();
                                        } catch (Exception e) {
                                            L.d("get_Likes2 EX");
                                            pauseRunnable.setResume();
                                            e.printStackTrace();
                                        }

                                    }

                                });
                                thread.start();
                            }

                            @Override
                            public void failure() {
                                pauseRunnable.setResume();
                            }

                        }, id, null);
                    }
                }
            }

            @Override
            public void onFinish() {
                L.d("ex ");
            }

        }, delay);

        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }


}
