/*
 * Finds which posts of each followed account carry a comment by userId, fetching one account's
 * media per step on a PauseRunnable background thread. Each onCall(i) reports progress, requests
 * the media of the i-th key of mapFollows, then scans the returned items on a joined worker
 * thread. Matching items are posted to the main thread through onStepPhotos. Each response handler
 * resumes the runner, and the run finishes on stop or once the index passes the last key.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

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

public class FastOutCommentsManager extends OutCommentsManager {

    private long delay = Define.getDelay();

    /**
     * Bound to the main looper, so listener callbacks posted through it run on the UI thread
     * rather than on the runner or worker threads.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer sum, String userId) {
        // Snapshotting the keys into an array lets the runner's index i pick exactly one id per
        // step, in the order the map's key set returns them.
        final String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        L.d( "get_Likes_mediaId1 = " + keys.length);

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            // Receives the runner from onCreate so the nested response callbacks can resume or
            // finish it.
            PauseRunnable pauseRunnable;
            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int i) {
                step = i;
                // Progress counts steps against the number of accounts, e.g. step 3 of 10 when the
                // fourth key is about to be fetched.
                onAnalyticListener.onProgress(step, mapFollows.size());

                try{
                // past the last key this throws, and the catch below ends the run
                final String id = keys[i];

                if (isStop) {
                    pauseRunnable.setFinish();
                } else {

                    // The null third argument takes the place where InCommentsFastManager passes a
                    // next_max_id cursor.
                    InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(final JSONObject jsonObject) {
                            try {
                                // Created fresh for each response, so each onStepPhotos call
                                // carries only the matches for this one id.
                                final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
                                final ArrayList<JSONObject> photos = new ArrayList<>();
                                JSONArray data = jsonObject.getJSONArray("items");
                                L.d("json data = "+data);

                                // Scanning runs on its own thread. The runner is resumed only
                                // after this scan has finished, so no other thread touches its
                                // lists meanwhile and the last matches come before onSuccess.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject items = data.getJSONObject(i);
                                            JSONArray comments = items.getJSONArray("comments");
                                            for (int c = 0; c < comments.length(); c++) {
                                                JSONObject user = comments.getJSONObject(c).getJSONObject("user");
                                                // The pk is compared as a decimal string against
                                                // userId, so userId must be given in that form to
                                                // match.
                                                if (!userId.equals(user.getLong("pk") + "")) continue;
                                                // One photos list is shared by all items of this
                                                // response, so finalList keeps a single entry for id
                                                // that grows with each match.
                                                photos.add(items);
                                                finalList.put(id, photos);
                                                L.d("get_Likes_mediaId = " +  "WWWWOOOOOWWWW");
                                                L.d("mapfinalMedia "+id + " " + finalList.get(id).size()
                                                        +" "+finalList.get(id));

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        onAnalyticListener.onStepPhotos(finalList);
                                                    }
                                                });
                                                // Leaving the comment loop after the first match
                                                // adds an item once, even if the user commented on
                                                // it several times.
                                                break;
                                            }
                                        }
                                        }catch (JSONException e){
                                            e.printStackTrace();
                                        }



                                    }
                                });
                                thread.start();
                                // Blocking this callback until the scan ends is what keeps
                                // setResume from starting the next step early.
                                thread.join();
                                pauseRunnable.setResume();
                            } catch (Exception e) {
                                L.d( "get_Likes_mediaId = " + "ex");
                                pauseRunnable.setResume();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // A failed request skips this account but keeps the run going.
                            pauseRunnable.setResume();
                        }
                    }, id, null);

                    L.d( "iterator = "+i);
                    if (i == keys.length) {
                        pauseRunnable.setFinish();

                        onAnalyticListener.onSuccess();
                    }

                }

                }catch (Exception e){
                    // This is also how the run ends normally: when i reaches keys.length, the
                    // array read fails. With an empty mapFollows this already happens at i = 0, so
                    // onSuccess fires straight away.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFinish() {

            }
        }, delay);
        // The runner gets its own thread, so this method returns before any request is made.
        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }

}
