/*
 * Finds the media, among the accounts a user follows, that the user commented on. runWithContext
 * gathers follows through FollowsManager into mapFollows, and its onSuccess starts getMediaById, a
 * PauseRunnable thread over the follow ids. Each follow's media reach getComments, which runs a
 * second PauseRunnable over those media and reports matches through onStepPhotos on the main
 * thread. The comments loop resumes the follows loop passed to it as outerPauseRunnable, and
 * setStop sets isStop, which the loops check before each request they send.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.comments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OutCommentsManager implements IAnalyzeManager {
    Context context;
    /**
     * Filled by onStepMap with putAll, so a follow id reported twice keeps its latest JSON.
     */
    protected Map<String, JSONObject> mapFollows = new HashMap<>();
    protected IAnalyzeManager iAnalyzeManager;
    
    
    /**
     * Replaced by MediaItemsCallback for each follow; getComments also receives the same map as
     * its argument.
     */
    protected Map<String, JSONObject> mediaId;
    
    
    protected int step = 0;
    protected int length = 0;
    /**
     * Bound to the main looper, so ShowPhotosRunnable delivers onStepPhotos on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    
    protected boolean isStop = false;
    
    /**
     * Given to the media-ids PauseRunnable; the comments PauseRunnable is built without a delay
     * argument.
     */
    private long delay = Define.getDelay();
    
    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String userId,
                               Integer deepth) {
        this.context = context;
        getUserFollows(context, onAnalyticListener, userId, deepth);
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
        // Results reach the caller only through onStepPhotos; this returns null.
        return null;
    }
    
    //get_Follows
    private void getUserFollows(Context context, OnAnalyticListener onAnalyticListener, String userId,
                                Integer deepth) {
        
        iAnalyzeManager = new FollowsManager();
        // The listener forwards follow batches and errors to the caller. While follows load, it
        // reports fixed progress of 0 of 1, and real progress comes later from the media-ids loop.
        iAnalyzeManager.runWithContext(context, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // mapFollows here is the field filled by onStepMap, so it holds every batch
                // delivered before onSuccess.
                getMediaById(context, onAnalyticListener, mapFollows, deepth, userId);
            }
            
            @Override
            public void onStep(ArrayList<JSONObject> jsonObjects) {
            }
            
            @Override
            public void onStepMap(Map<String, JSONObject> map) {
                mapFollows.putAll(map);
                onAnalyticListener.onStepMap(map);
                L.d("mapFollows = " + map.size());
            }
            
            @Override
            public void onStepJson(ArrayList<JSONObject> list) {
            
            }
            
            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> mapView) {
            }
            
            @Override
            public void onProgress(double currentFollow, double allCount) {
                onAnalyticListener.onProgress(0, 1);
            }
            
            
            
            @Override
            public void onError() {
                onAnalyticListener.onError();
            }
        }, userId, deepth);
        
    }
    
    
    //get_Media_Ids
    public void getMediaById(Context context, OnAnalyticListener onAnalyticListener,
                             Map<String, JSONObject> mapFollows, Integer deep, String userId) {
        
        // A snapshot of the ids; follows added to the map after this point are not walked.
        String[] keys = mapFollows.keySet().toArray(new String[mapFollows.size()]);
        
        L.d("get_Likes_mediaId1 = " + keys.length);
        PauseRunnable pauseRunnable = new PauseRunnable(new MediaIdsThreadListener(this, onAnalyticListener, mapFollows, keys, context, userId), delay);
        Thread thread = new Thread(pauseRunnable);
        thread.start();
    }
    
    
    //get_Comments
    public void getComments(Context context, OnAnalyticListener onAnalyticListener,
                            Map<String, JSONObject> mediaId, String userId,
                            PauseRunnable outerPauseRunnable, String followId) {
        // Both are fresh for each follow, so one follow's matches never mix with another's;
        // finalList only ever gets the entry for followId.
        Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
        ArrayList<JSONObject> photos = new ArrayList<>();
        
        String[] keys = mediaId.keySet().toArray(new String[mediaId.size()]);
        L.d("get_Likes_mediaId = " + keys.length);
        
        L.d("test request start");
        
        PauseRunnable pauseRunnable = new PauseRunnable(new CommentsThreadListener(this, mediaId, keys, context, userId, photos, finalList, followId, onAnalyticListener, outerPauseRunnable));
        
        Thread thread = new Thread(pauseRunnable);
        
        thread.start();
    }
    
    
}
