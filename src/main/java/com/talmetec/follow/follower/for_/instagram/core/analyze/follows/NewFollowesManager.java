/*
 * Collects the accounts a user follows, page by page, into a map keyed by each account's pk, and
 * reports progress and the result to an OnAnalyticListener. getFollows makes the first request
 * itself. If that reply carries a next_max_id, it starts a PauseRunnable thread whose onCall
 * requests each further page with the cursor stored in fullUrl. Every page goes through
 * putInMapFollow and startCount, so the reported count grows by 200 per page. On the last page or
 * at the 1000-user cap the map goes to onStepMap and then onSuccess is called; setStop ends paging
 * quietly, and a failed request reports onError.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.follows;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFollowesManager  implements IAnalyzeManager {

    /**
     * Set by runWithContext and read by every callback, so it must be set before getFollows runs
     * or the first reply fails on a null listener.
     */
    OnAnalyticListener onAnalyticListener;
    /**
     * Running progress total that startCount raises by 200 per page. It is never reset, so a
     * second run on the same instance starts from the previous total.
     */
    Integer countOfCycles = 0;
    /**
     * Holds the next_max_id cursor of the last page read, not a URL; null means no further page is
     * known.
     */
    String fullUrl;
    /**
     * Read only at the start of each paging step, so a request already sent still completes and
     * its users are stored.
     */
    boolean isStop = false;


    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Keys are each user's pk as a string, so a user seen on two pages is kept once. This same map
     * object is what onStepMap receives.
     */
    Map<String, JSONObject> followList = new HashMap<>();

    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, final String userId, final Integer userFollows) {
        // The listener is stored before the first request because the response callbacks read the
        // field, not the parameter.
        this.onAnalyticListener = onAnalyticListener;
        getFollows(userId,userFollows);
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
        // Results reach the caller only through onStepMap.
        return null;
    }





    /**
     * Loads the first page of followings, then pages through the rest on a separate thread.
     */
    public void getFollows(final String userId, final Integer userFollows ){
        // A null cursor asks for the first page.
        InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObj) {
                L.d( "jsonObj1 = "+ jsonObj );
                try {
                    putInMapFollow(jsonObj);
                    onAnalyticListener.onProgress( startCount(countOfCycles), userFollows );
                    // A single-page result is delivered here and no paging thread is started.
                    if(!jsonObj.has("next_max_id")){
                        onAnalyticListener.onStepMap(followList);
                        onAnalyticListener.onSuccess();
                        return;
                    }else {
                        fullUrl=jsonObj.getString("next_max_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // Inside this listener the field pauseRunnable shadows the outer local, and
                // onCreate fills it with the runnable driving these steps.
                final PauseRunnable pauseRunnable = new PauseRunnable(new PauseRunnable.OnThreadListener() {
                   PauseRunnable pauseRunnable;

                   @Override
                   public void onCreate(PauseRunnable pauseRunnable) {
                   this.pauseRunnable=pauseRunnable;
                   }

                   @Override
                   public void onCall(int step) {
                      // Paging ends once 1000 users are stored, handing on what it has.
                      if( followList != null && followList.size()>=1000) {
                          pauseRunnable.setFinish();
                          onAnalyticListener.onStepMap(followList);
                          onAnalyticListener.onSuccess();
                          return;
                      }
                      // A null cursor means the last page was already handled by the inner success
                      // callback.
                      if( fullUrl == null ) {
                          this.pauseRunnable.setFinish();
                          return;
                      }
                      // A stop ends paging without onStepMap or onSuccess, so the caller hears
                      // nothing further.
                      if( isStop ) {
                          this.pauseRunnable.setFinish();
                          return;
                      }

                       // The request uses fullUrl as it is at this step; the reply arrives by
                       // callback, and the next step is released through setResume.
                       InstagramPrivateApi.getFollowing(new InstagramApi.OnInstaListener() {
                           @Override
                           public void success(JSONObject jsonObj) {
                               try {

                                   putInMapFollow(jsonObj);
                                   onAnalyticListener.onProgress( startCount(countOfCycles), userFollows );
                                   if(jsonObj.has("next_max_id")){
                                       fullUrl=jsonObj.getString("next_max_id");
                                   }else {
                                       // Clearing the cursor makes any later onCall end at the
                                       // null check above.
                                       fullUrl=null;
                                       onAnalyticListener.onStepMap(followList);
                                       onAnalyticListener.onSuccess();
                                       pauseRunnable.setFinish();
                                   }
                                  // setResume is called after every successful page, including the
                                  // last one after setFinish.
                                  pauseRunnable.setResume();
                               } catch (Exception e) {    e.printStackTrace();   }
                           }
                           @Override
                           public void failure() {    L.d("fail3 = ");
                               // Users gathered so far are not sent to onStepMap when a later page
                               // fails.
                               onAnalyticListener.onError();
                               pauseRunnable.setFinish();
                           }
                       },userId,fullUrl);

                   }

                   @Override
                   public void onFinish() {

                   }
               });
                // Paging runs on its own thread, started only when the first page returned a
                // cursor.
                Thread th = new Thread(pauseRunnable);
                th.start();

            }
            @Override
            public void failure() {    L.d("fail4 = ");
                onAnalyticListener.onError();
            }
        },userId,null);
    }



    /**
     * Each call adds 200 to the field; the argument is used only in the catch branch. Example: a
     * field of 0 becomes 200, then 400 on the next call. If the field is null, unboxing throws,
     * and the catch sets it to the argument plus 200.
     */
    public Integer startCount(Integer countOfCycles) {
        try {
            if (this.countOfCycles != 0) {
                this.countOfCycles = this.countOfCycles + 200;
            } else {
                this.countOfCycles = 0;
                this.countOfCycles = this.countOfCycles + 200;
            }
        }catch (Exception e ){
            this.countOfCycles=countOfCycles+200;
            e.printStackTrace();
        }
        return this.countOfCycles;
    }

    /**
     * Reads the users array and stores each entry under its pk, so 123 becomes the key "123". If
     * one entry fails, the earlier entries of that page stay stored and the rest are dropped.
     */
    public void putInMapFollow(JSONObject jsonObj){
        try {
            JSONArray array = jsonObj.getJSONArray("users");
            for (int i = 0; i < array.length(); i++) {
                JSONObject user = array.getJSONObject(i);
                followList.put(""+user.getLong("pk"),user);
            }
            L.d( "mapFollow = "+followList.size());
        } catch (Exception e) {    e.printStackTrace();   }
    }

}
