/*
 * Pages through the followed-by list of the user whose id is passed in, handing each page's users
 * to the listener as a map keyed by user id and reporting a running progress count. runWithContext
 * stores the listener and calls getFollowedBy. The first-page callback queues that page's next_url
 * and starts a worker thread. The thread requests each queued URL in turn, and each answer appends
 * its own next_url, so the walk runs until a page has no pagination link, a request fails, or
 * isStop is set.
 */
package com.talmetec.follow.follower.for_.instagram.old_managers.follows;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowedByManager implements IAnalyzeManager {

    /**
     * Must be set by runWithContext before getFollowedBy runs, since every callback and
     * putInMapFollowedBy report through it.
     */
    OnAnalyticListener onAnalyticListener;
    /**
     * Running progress total, raised by 50 on every startCount call and never reset, so a second
     * run on the same instance continues from where the first stopped.
     */
    private Integer countOfCycles = 0;
    /**
     * Checked by the worker thread before each queued request; nothing clears it, so after setStop
     * any later run stops right after its first page.
     */
    private boolean isStop = false;

    public FollowedByManager() {

    }


    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;

        getFollowedBy(context, id, sum);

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
        // Always null; results leave this class only through the listener's onStepMap.
        return null;
    }
    /**
     * userFollowedBy is used only as the length argument of onProgress; a non-numeric id makes
     * Long.parseLong throw before any request is sent.
     */
    public void getFollowedBy(final Context context, String id, final Integer userFollowedBy){
        InstagramApi.requestGetFollowedBy(new InstagramApi.OnInstaListener(){
            // Queue of page URLs that the worker loop reads by index while page callbacks append
            // to it, so its size grows as the walk proceeds.
            ArrayList<String> fullUrl = new ArrayList<>();
            // One permit per page answer; the worker loop waits for it before reading fullUrl again.
            Semaphore pageAnswered = new Semaphore(0);

            @Override
            public void success(final JSONObject jsonObj1) {
                L.d("jsonObj1 = " + jsonObj1);
                // If the first answer has no pagination next_url, the getter throws before
                // anything is added, so the catch still delivers this page's users and ends with
                // onSuccess; the worker started below then finds an empty queue and exits at once.
                try {
                    fullUrl.add(jsonObj1.getJSONObject("pagination").getString("next_url"));
                    putInMapFollowedBy(jsonObj1);
                    onAnalyticListener.onProgress(startCount(), userFollowedBy);
                } catch (Exception e){
                    putInMapFollowedBy(jsonObj1);
                    onAnalyticListener.onSuccess();
                }

                final Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The bound is re-read on every pass, so a URL appended by the previous
                        // page's callback extends the loop; e.g. the first page queues URL 0, its
                        // answer queues URL 1, and the loop ends after an answer that queues
                        // nothing.
                        for (int i = 0; i < fullUrl.size(); i++) {
                            if (!isStop){
                                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                                    @Override
                                    public void success(JSONObject jsonObj) {
                                        try {
                                            // Users are delivered before the next_url lookup, so
                                            // the last page, which throws there, is still reported
                                            // before onSuccess.
                                            putInMapFollowedBy(jsonObj);
                                            fullUrl.add(jsonObj.getJSONObject("pagination").getString("next_url"));
                                            onAnalyticListener.onProgress(startCount(), userFollowedBy);
                                        } catch (Exception e) {
                                            onAnalyticListener.onSuccess();
                                            e.printStackTrace();
                                        }
                                        pageAnswered.release();
                                    }

                                    @Override
                                    public void failure() {
                                        // A failed page appends no URL, so the walk ends with
                                        // onError.
                                        L.d("fail3 = ");
                                        onAnalyticListener.onError();
                                        pageAnswered.release();
                                    }
                                }, context, fullUrl.get(i));
                                try {
                                    // Each request is followed by at least 1.5 s of sleep, and
                                    // acquire then blocks until that page's callback releases, so
                                    // fullUrl.size() is checked only after any new URL was
                                    // appended.
                                    Thread.sleep(1500);
                                    pageAnswered.acquire();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }else  break;
                        }
                    }
                });
                mThread.start();
            }

            @Override
            public void failure() {
                L.d("fail4 = ");
                onAnalyticListener.onError();
            }
        }, context, Long.parseLong(id));
    }
    public void putInMapFollowedBy(JSONObject jsonObj1){
        // A fresh map per page keyed by each user's id, where a repeated id keeps the last entry;
        // if data or an id is missing, the exception is only printed and this page sends no
        // onStepMap.
        Map<String, JSONObject> mapFollowedBy = new HashMap<String, JSONObject>();
        try {
            JSONArray jsonArray = jsonObj1.getJSONArray("data");

            for (int i=0; i < jsonArray.length(); i++) {
                JSONObject user = jsonArray.getJSONObject(i);
                mapFollowedBy.put(jsonArray.getJSONObject(i).getString("id"), user);
            }
            L.d("mapFollowedBy = " + mapFollowedBy.size());
            onAnalyticListener.onStepMap(mapFollowedBy);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public Integer startCount(){
        // E.g. successive calls give 50, 100, 150, whatever number of users each page held.
        countOfCycles = countOfCycles + 50;
        return countOfCycles;
    }


}
