/*
 * Finds, for each account id keyed in mapFollows, that account's media which the given user has
 * liked, scanning one account at a time on a background thread. getMediaById copies the ids into
 * an array, and a PauseRunnable drives onCall with an index into it. Each call reports progress,
 * requests that account's media and, in the callback, scans each item's like list for userId.
 * Matches go to the listener through onStepPhotos as a map from account id to matched media. The
 * step and isStop fields used here come from OutLikesManager.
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

public class FastOutLikesManager extends OutLikesManager {


    @Override
    public void getMediaById(final Context context, final OnAnalyticListener onAnalyticListener, final Map<String, JSONObject> mapFollows, final Integer maxSize, final String userId) {


        // The ids are copied into an array once so onCall can reach an account by index; the
        // array's length fixes how many accounts are scanned even if mapFollows changes
        // afterwards.
        final String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);

        L.d("get_Likes_mediaId1 = " + keys.length);


        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {

            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }


            @Override
            public void onCall(final int i) {

                // Progress is the index against the map size; e.g. index 3 with 40 accounts
                // reports 3 of 40.
                step = i;

                onAnalyticListener.onProgress(step, mapFollows.size());
                try {
                    // Once the index passes the last id, this access throws and the outer catch
                    // ends the run with setFinish and onSuccess; an empty mapFollows ends on the
                    // first call this way.
                    final String id = keys[i];

                    if (isStop)
                        pauseRunnable.setFinish();

                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {

                            try {

                                // finalList and photos are created per response, so each
                                // onStepPhotos call carries only this account's matches found so
                                // far in this response, as a one-entry map keyed by the account
                                // id.
                                Map<String, ArrayList<JSONObject>> finalList;

                                finalList = new HashMap<>();
                                ArrayList<JSONObject> photos = new ArrayList<>();

                                JSONArray data = jsonObject.getJSONArray("data");
                                L.d("json data = " + data);
                                for (int i = 0; i < data.length(); i++) {

                                    final JSONObject jsonObject1 = data.getJSONObject(i);

                                    // keep the media item if userId is among its likers
                                    JSONArray jsonArray = jsonObject1.getJSONObject("likes").getJSONArray("data");
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                                        if (userId.equals(jsonObject2.getString("id"))) {
                                            photos.add(jsonObject1);
                                            finalList.put(id, photos);

                                            L.d("get_Likes_mediaId = WWWWOOOOOWWWW");

                                            L.d("mapfinalMedia " + id + " " + finalList.get(id).size() + " " + finalList.get(id));

                                            onAnalyticListener.onStepPhotos(finalList);
                                            // Stopping after the first matching liker adds each
                                            // media item at most once.
                                            break;
                                        }


                                    }

                                }

                                // The success, exception and failure paths all call setResume, so
                                // a malformed or failed response skips this account.
                                pauseRunnable.setResume();

                            } catch (Exception e) {
                                L.d("get_Likes_mediaId = ex");
                                pauseRunnable.setResume();
                                e.printStackTrace();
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
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFinish() {

            }

        }
        );

        // The runnable runs on its own thread, so getMediaById returns at once and every result
        // arrives through the listener.
        Thread thread = new Thread(pauseRunnable);
        thread.start();

    }

}
