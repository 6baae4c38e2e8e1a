/*
 * Runs a per-account scan on a background thread. A PauseRunnable calls onCall with an index into
 * the copied keys, and each call requests that account's media through InstagramApi. The response
 * callbacks report matches through onStepPhotos, then call setResume on the runnable. Progress
 * goes to onProgress through the inherited step field, and the inherited isStop flag is read at
 * the start of each call.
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

/**
 * For each key of mapFollows, fetches that account's media and reports the posts on which userId
 * left a comment. Keys go through Long.parseLong, so a non-numeric key ends the run through the
 * outer catch.
 */
public class FastOutCommentsManager extends OutCommentsManager {

    @Override
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener, Map<String, JSONObject> mapFollows, Integer countPhotos, String userId) {
        // Keys are copied once, so entries added to mapFollows later are not visited, while the
        // progress total below reads the live size.
        String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        L.d("get_Likes_mediaId1 = " + keys.length);
        // The listener keeps the runnable passed to onCreate so the network callbacks, which run
        // later on another path, can resume or finish it.
        PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            private PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(int iterator) {
                // step is the inherited field, so the last index reached stays visible to the rest
                // of the class after this call.
                step = iterator;
                onAnalyticListener.onProgress(step, mapFollows.size());
                try {
                    // An index at or past keys.length throws here, and the outer catch then
                    // finishes the runnable and calls onSuccess.
                    final String id = keys[iterator];
                    // setFinish does not return from onCall, so the request below is still sent
                    // for this index.
                    if (isStop) {
                        pauseRunnable.setFinish();
                    }
                    InstagramApi.requestGetOtherMedia(new InstagramApi.OnInstaListener() {

                        @Override
                        public void success(JSONObject posts) {
                            try {
                                // A fresh map and list per response, so each onStepPhotos call
                                // carries only this account's matches, keyed by the account id.
                                Map<String, ArrayList<JSONObject>> mapfinalMedia = new HashMap<>();
                                ArrayList<JSONObject> stepList = new ArrayList<>();
                                JSONArray jsonArray = posts.getJSONArray("data");
                                L.d("json data = " + jsonArray);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonMedia = jsonArray.getJSONObject(i);
                                    JSONArray comments = jsonMedia.getJSONObject("comments").getJSONArray("data");
                                    for (int j = 0; j < comments.length(); j++) {
                                        JSONObject user = comments.getJSONObject(j).getJSONObject("from");
                                        // break stops at the first comment by userId, so a post is
                                        // added once however many times userId commented on it.
                                        if (userId.equals(user.getString("id"))) {
                                            stepList.add(jsonMedia);
                                            mapfinalMedia.put(id, stepList);
                                            L.d("get_Likes_mediaId = WWWWOOOOOWWWW");
                                            L.d("mapfinalMedia " + id + " " + mapfinalMedia.get(id).size() + " " + mapfinalMedia.get(id));
                                            // onStepPhotos fires once per matching post with the
                                            // same growing list; with matches on two posts the
                                            // listener sees that list at size 1, then at size 2.
                                            onAnalyticListener.onStepPhotos(mapfinalMedia);
                                            break;
                                        }
                                    }
                                }
                                // Both the normal and the exception path resume the runnable, so a
                                // malformed response for one account does not leave the scan
                                // waiting.
                                pauseRunnable.setResume();
                            } catch (Exception ex) {
                                L.d("get_Likes_mediaId = ex");
                                pauseRunnable.setResume();
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            pauseRunnable.setResume();
                        }
                    }, context, Long.parseLong(id));
                    L.d("iterator = " + iterator);
                    if (iterator == keys.length) {
                        pauseRunnable.setFinish();
                        onAnalyticListener.onSuccess();
                    }
                } catch (Exception ex) {
                    // An exception from the array read or from Long.parseLong ends the whole scan
                    // here, not only the current account.
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {

            }
        });
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }
}
