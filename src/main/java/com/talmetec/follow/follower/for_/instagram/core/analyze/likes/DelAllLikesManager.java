/*
 * Removes the user's likes from the media of each account gathered by FollowsManager. After
 * FollowsManager succeeds, requestFollowsIds walks the gathered ids one per step on a
 * PauseRunnable thread, with Define.getDelay() as its delay. For each id, getMediaById pages
 * through that account's media and keeps the ids of items with has_liked, then delLikes unlikes
 * them one by one on a third runnable. The runnables are chained through pauseRunnableIds and
 * pauseRunnableGetMedia: the unlike runnable's onFinish finishes the media runnable, whose
 * onFinish resumes the id walk. isStop is checked at each step of all three runnables.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.likes;

import android.content.Context;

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

public class DelAllLikesManager implements IAnalyzeManager {

    /**
     * Manager used only for the collection phase.
     */
    protected IAnalyzeManager iAnalyzeManager;
    /**
     * Filled from FollowsManager's onStepMap maps. The walk follows this HashMap's key order,
     * which is not predictable.
     */
    protected Map<String, JSONObject> listFollows = new HashMap<>();
    /**
     * Index of the account being processed; used only for progress.
     */
    protected int step = 0;
    private int sumStep;
    /**
     * Read once when the object is created; used as the delay of both the id walk and media
     * paging.
     */
    private long delay = Define.getDelay();
    /**
     * Media cursor for the current account. null asks for the first page, and it is set back to
     * null after the last page so the next account starts fresh.
     */
    String nextMaxId=null;
    /**
     * Latest id-walk runnable, which the media runnable's onFinish resumes.
     */
    PauseRunnable pauseRunnableIds;
    /**
     * Latest media runnable, which delLikes' onFinish finishes.
     */
    PauseRunnable pauseRunnableGetMedia;
    protected boolean isStop=false;

    /**
     * Replaced with a new list for each account; delLikes receives this same object.
     */
    protected  ArrayList<String> listMediaId;

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId, Integer sum) {
        getUserFollows(context,onAnalyticListener, userId,sum);
    }

    @Override
    public boolean isStop() {
        return isStop;
    }

    @Override
    public void setStop() {
        isStop =true;
    }

    @Override
    public List<Map<String, Object>> getResult() {
        return null;
    }


    private void getUserFollows(final Context context, final OnAnalyticListener onAnalyticListener, final String userId, final Integer sum) {
        iAnalyzeManager = new FollowsManager();
           iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // The id walk starts only after collection succeeds; collection progress is not
                // passed on.
                requestFollowsIds(onAnalyticListener);
            }

            @Override
            public void onStep(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> hashMap) {
                listFollows.putAll(hashMap);
                L.d("mapFollows = " + hashMap.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> list) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double currentCount, double count) {

            }

            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, sum);
    }



    private void requestFollowsIds(final OnAnalyticListener onAnalyticListener) {
        // Keys are copied once here, and each step index reads from this array.
        final String[] listId = listFollows.keySet().toArray(new String[listFollows.size()]);
             PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
                  private PauseRunnable pauseRunnable;
                @Override
                public void onCreate(PauseRunnable pauseRunnable) {
                    this.pauseRunnable=pauseRunnable;
                    // Exposed so the media runnable of each account can resume this walk when it
                    // finishes.
                    pauseRunnableIds=pauseRunnable;
                }
                @Override
                public void onCall(int i) {
                 // Example: with 3 ids, steps 0 to 2 process accounts and step 3 ends the walk,
                 // whose onFinish reports onSuccess.
                 if( i == listId.length ){
                    pauseRunnable.setFinish();
                    return;
                   }
                   if( isStop ) {
                    pauseRunnable.setFinish();
                    return;
                   }
                    step =i;
                   onAnalyticListener.onProgress(step, listFollows.size());
                   String userId=listId[i];
                   // Starts a separate media thread; this walk continues when that thread's
                   // onFinish calls setResume.
                   getMediaById(onAnalyticListener, userId);
                   L.d("onProgress = " + step + " "+listFollows.size() + " " + userId);
                }
                @Override
                public void onFinish() {
                    onAnalyticListener.onSuccess();
                }
            },delay);
         Thread thSearch = new Thread(pauseRunnable);
         thSearch.start();
    }



    public void getMediaById(final OnAnalyticListener onAnalyticListener, final String userId ){
         listMediaId = new ArrayList<>();
        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;
            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable=pauseRunnable;
                // Exposed so the unlike runnable's onFinish can end this account's media paging.
                pauseRunnableGetMedia=pauseRunnable;
            }

            @Override
            public void onCall(int i) {
                // A stop ends media paging, and onFinish still resumes the id walk.
                if( isStop ) {
                    pauseRunnable.setFinish();
                    return;
                }

                InstagramPrivateApi.getMedia( new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(final JSONObject jsonObj) {
                        try {
                            JSONArray array = jsonObj.getJSONArray("items");
                            for( int i=0 ; i<array.length(); i++ ) {
                                final JSONObject jsonObject = array.getJSONObject(i);
                                // getBoolean throws if has_liked is absent; the catch then ends
                                // this account and keeps what was already added.
                                boolean hasLiked = jsonObject.getBoolean("has_liked");
                                if (hasLiked) {
                                    listMediaId.add(jsonObject.getString("id"));
                                    L.d("listMediaId.add " + jsonObject.getString("id"));
                                }
                            }
                            if(jsonObj.has("next_max_id")){
                                nextMaxId = jsonObj.getString("next_max_id") ;
                                // Another page exists, so the next step requests it with the new
                                // cursor.
                                pauseRunnable.setResume();
                                L.d("next_max_id ");
                            }else{
                                nextMaxId = null;
                                // With liked items, this runnable is finished later by delLikes'
                                // onFinish; with none, it finishes here.
                                if( listMediaId  != null && listMediaId.size() !=0 ) {
                                    delLikes( listMediaId) ;
                                L.d("next_max_id delete");
                                }else{
                                pauseRunnable.setFinish();
                                }
                            }

                        } catch ( JSONException e) {
                            L.d("iterator = ex");
                            // A page that cannot be read skips this user.
                            pauseRunnable.setFinish();
                            e.printStackTrace();
                        }

                    }
                    @Override
                    public void failure() {
                        L.d("failure requestGetMedia");
                        // After a failure the cursor is unchanged, so the next step requests the
                        // same page again.
                        pauseRunnable.setResume();
                    }
                },userId, nextMaxId);
            }

            @Override
            public void onFinish() {

                // Lets the id walk move on to the next account.
                pauseRunnableIds.setResume();
                L.d("onFinish getMedia");
            }
        },delay);
        Thread  th = new Thread(pauseRunnable);
        th.start();
    }


    /**
     * Same paging step as the handler in getMediaById, except that every item id is added whatever
     * its has_liked, and nextMaxId is left as it was on the last page.
     */
    private void requestGetMedia(final String userId, final PauseRunnable pauseRunnable, final OnAnalyticListener onAnalyticListener) {
        InstagramPrivateApi.getMedia( new InstagramApi.OnInstaListener() {
            @Override
            public void success(final JSONObject jsonObj) {
                try {
                    JSONArray array = jsonObj.getJSONArray("items");
                    for( int i=0 ; i<array.length(); i++ ) {
                        final JSONObject jsonObject = array.getJSONObject(i);
                        listMediaId.add(jsonObject.getString("id"));
                    }
                    if(jsonObj.has("next_max_id")){
                        nextMaxId = jsonObj.getString("next_max_id") ;
                        pauseRunnable.setResume();
                        L.d("next_max_id ");
                    }else{
                        if( listMediaId  != null && listMediaId.size() !=0 ) {
                            delLikes( listMediaId) ;
                            L.d("next_max_id delete");
                        }else{
                            pauseRunnable.setFinish();
                        }
                    }
                } catch ( JSONException e) {
                    L.d("iterator = ex");
                    pauseRunnable.setFinish();
                    e.printStackTrace();
                }

            }

            @Override
            public void failure() {
                L.d("failure requestGetMedia");
                pauseRunnable.setResume();
            }
        },userId, nextMaxId);

    }


    /**
     * Unlikes the ids in list order, one request per step with a pause of 500 between steps. The
     * next step runs only after the current request answers.
     */
    final void delLikes( final ArrayList<String> listMediaId) {

        L.d("next_max_id deleteLikes");

        final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
            PauseRunnable pauseRunnable;
            @Override
            public void onCreate(PauseRunnable pauseRunnable) {
                this.pauseRunnable=pauseRunnable;
            }
            @Override
            public void onCall(final int iStep) {
                // A stop still runs onFinish, which hands control back up the chain.
                if( isStop ) {
                    pauseRunnable.setFinish();
                    return;
                }
                // Example: with 2 ids, steps 0 and 1 send unlikes and step 2 ends the runnable.
                if( iStep == listMediaId.size() ) {
                    pauseRunnable.setFinish();
                    return;
                }

                InstagramPrivateApi.delLike(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObj) {
                       // The reply content is ignored; only the callback matters, because it
                       // releases the next step.
                       pauseRunnable.setResume();
                    }

                    @Override
                    public void failure() {
                        L.d("failure setLike");
                        // A failed unlike is skipped, so the next one still runs.
                        pauseRunnable.setResume();
                        }

                }, listMediaId.get(iStep));
            }

            @Override
            public void onFinish() {
             // Ending this account's media paging triggers that runnable's onFinish, which resumes
             // the id walk.
             pauseRunnableGetMedia.setFinish();

                L.d("finished 1 user");
            }
        },500);
        Thread th = new Thread(pauseRunnable);
        th.start();
    }

}
