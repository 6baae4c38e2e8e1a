/*
 * Fetches a user's media through InstagramPrivateApi and groups each post under every hashtag in
 * its caption. getMyMedia runs a PauseRunnable that requests the first page with no cursor, parses
 * it with putInMap and hands its next_max_id to fullImages. fullImages runs a second PauseRunnable
 * that requests one page per call, using the cursor at the call index in fullUrl. It appends each
 * page's next_max_id, so the list stays ahead of the index until a page has none. Both runners
 * check the shared isStop flag, and every page feeds the shared finalList, which is passed to the
 * listener as tags are added.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.tags;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsManager implements IAnalyzeManager {

    protected Map<String, JSONObject> mediaId;
    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Running progress count. fullImages raises it by 18 per page and reports it against sumStep.
     * As an instance field it carries over from page to page.
     */
    protected int step = 0;
    protected int length = 0;
    /**
     * Total that progress is measured against. It is set from the sum argument when getMyMedia
     * starts, before fullImages reports against it.
     */
    int sumStep;
    /**
     * Maps each tag, with whitespace removed, to the media objects whose captions contain it. A
     * media object is added once per occurrence of the tag, so a caption with the same tag twice
     * lists the post twice under it.
     */
    final Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    /**
     * Delay handed to both PauseRunnable instances created here.
     */
    private long delay = Define.getDelay();
    /**
     * Set by setStop and checked at the start of each onCall, which then finishes its runner
     * instead of sending another request. Stopping takes effect at the next call, not during a
     * request already sent.
     */
    protected boolean isStop = false;

    @Override
    public void runWithContext(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {
        getMyMedia(context, onAnalyticListener, userId,sum);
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
        return null;
    }

    public void getMyMedia(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {
        sumStep = sum;
        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            // Filled by onCreate so the callbacks below can finish or resume the runner that owns
            // them.
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }


            @Override
            public void onCall(int index) {
                try {
                    if (isStop) {
                        pauseRunnable.setFinish();
                    } else {
                        // The null cursor passed below makes this request fetch the newest page of
                        // the user's media.
                        InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                            Map<String, JSONObject> mediaId = new HashMap<>();
                            // Cursor list seeded with this page's next_max_id. fullImages reads
                            // and appends to this same list instance.
                            ArrayList<String> fullUrl = new ArrayList<>();

                            @Override
                            public void success(JSONObject jsonObject) {
                                try {
                                    // If the response has no next_max_id, getString throws before
                                    // putInMap runs. The catch then records this page's tags and
                                    // ends the run: a single-page feed needs no fullImages.
                                    fullUrl.add(jsonObject.getString("next_max_id"));
                                    putInMap(jsonObject, onAnalyticListener, context);
                                    L.d("get_Likes_mediaId_size = " + mediaId.size());
                                    // Paging goes on in a new thread with its own PauseRunnable.
                                    // sum is passed through to decide whether progress is
                                    // reported.
                                    fullImages(context, onAnalyticListener, fullUrl, mediaId, pauseRunnable,sum,userId);
                                } catch (Exception ex) {
                                    L.d("iterator = ex");
                                    putInMap(jsonObject, onAnalyticListener, context);
                                    pauseRunnable.setFinish();
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void failure() {
                                // The runner is resumed rather than finished, so a failed first
                                // request does not end the run.
                                pauseRunnable.setResume();
                            }
                        }, userId, null);
                        L.d("iterator = " + index);
                    }
                } catch (Exception ex) {
                    pauseRunnable.setFinish();
                    onAnalyticListener.onSuccess();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                onAnalyticListener.onSuccess();
            }
        }, delay);

        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    public void fullImages(final Context context, final OnAnalyticListener onAnalyticListener, final ArrayList<String> fullUrl, final Map<String, JSONObject> mediaId, PauseRunnable previousPauseRunnable, int sum,String userId) {
        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;

            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable = pauseRunnable;
            }

            @Override
            public void onCall(final int index) {
                L.d("fullUrl " +index);
                if (isStop) {
                    pauseRunnable.setFinish();
                } else if (index == fullUrl.size()) {
                    pauseRunnable.setFinish();
                } else {
                    // Progress is reported only when the requested total is at least 18. For
                    // example, sum 54 gives reports of 18, 36 and 54 over three pages, while sum
                    // 10 reports nothing.
                    if(sum>=18){
                        step = step+18;
                        onAnalyticListener.onProgress(step, sumStep);
                        L.d("process = " + step + " " + sumStep);
                    }
                    InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                // The page is parsed before its cursor is read. A last page
                                // without next_max_id still has its tags kept, and the throw from
                                // getString then finishes paging.
                                putInMap(jsonObject, onAnalyticListener, context);
                                L.d("get_Likes_mediaId_size = " + mediaId.size());
                                fullUrl.add(jsonObject.getString("next_max_id"));
                                // Resuming only after the append keeps fullUrl one entry ahead of
                                // the next call's index.
                                pauseRunnable.setResume();
                            } catch (Exception ex) {
                                L.d("fullUrl ex " + mediaId.size());
                                pauseRunnable.setFinish();
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            onAnalyticListener.onError();
                        }
                    }, userId, fullUrl.get(index));
                }

            }

            @Override
            public void onFinish() {
                onAnalyticListener.onSuccess();
            }
        }, delay);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }

    /**
     * Adds each item of one page to finalList under every tag in its caption, skipping items whose
     * caption is null or empty. Text is split on spaces, and only words containing '#' are split
     * again on '#'. For example, "sunset #beach#sea day" yields beach and sea, while sunset and
     * day are ignored, and "a#b" yields both a and b.
     */
    public void putInMap(JSONObject jsonObject, OnAnalyticListener onAnalyticListener, Context context) {
        try {
            JSONArray data = jsonObject.getJSONArray("items");
            L.d("data.length = " + data.length());

            for (int i = 0; i < data.length(); i++) {
                JSONObject media = data.getJSONObject(i);
                if (!media.isNull("caption")) {
                    if (!media.getJSONObject("caption").getString("text").equals("")) {
                        String[] key = media.getJSONObject("caption").getString("text").split(" ");
                        ArrayList<String> tags = new ArrayList<>();
                        for (String aKey : key) {

                            if (aKey.contains("#")) {
                                String[] stepTags = aKey.split("#");
                                Collections.addAll(tags, stepTags);
                                // Removing empty pieces after each word drops the leading "" that
                                // split("#") gives for a word starting with '#'.
                                tags.removeAll(Collections.singleton(""));
                                tags.removeAll(Collections.singleton(" "));
                                L.d("key.split = " + tags + " " + media.getString("id"));
                            }
                        }
                        L.d("tags_out" + tags);

                        for (int j = 0; j < tags.size(); j++) {
                            // Only spaces were split on, so other whitespace can remain inside a
                            // piece. For example, "#beach\n#sea" gives "beach\n", which becomes
                            // "beach" here.
                            String tag = tags.get(j).replaceAll("\\s+", "");
                            if(!tag.isEmpty()){
                                // The list already stored for the tag is extended in place.
                                // Putting it back stores the same instance.
                                if(finalList.containsKey(tag)){
                                    L.d("my check = " + tag + " " + finalList.get(tag).size());
                                    ArrayList<JSONObject> addPhoto = finalList.get(tag);
                                    addPhoto.add(media);
                                    finalList.put(tag, addPhoto);
                                    L.d("tags_out listMediaId " + tag + " " + media.getString("id") + " " + addPhoto.size());
                                }else if(!finalList.containsKey(tag)){
                                    ArrayList<JSONObject> photos = new ArrayList<>();
                                    photos.add(media);
                                    finalList.put(tag, photos);
                                    L.d("tags_out photos" + photos.size());
                                    L.d("my check2 = " + tag + " " + finalList.get(tag).size());
                                }
                                L.d("tags_out finalList" + finalList.size());
                            }
                            // The listener gets the live map after every tag rather than once per
                            // page, so it sees partial results as they grow.
                            onAnalyticListener.onStepPhotos(finalList);
                        }

                    }
                }
            }
        } catch (JSONException e) {
            L.d("get_Likes2 EX");
            e.printStackTrace();
        }
    }


}
