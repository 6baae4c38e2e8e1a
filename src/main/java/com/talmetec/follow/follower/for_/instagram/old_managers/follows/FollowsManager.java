/*
 * Walks the list of users that the given user follows, page by page, sending each page's users to
 * the listener as an id-keyed map and reporting a running count against the caller's total.
 * runWithContext saves the listener and starts getFollows. The first-page callback queues the
 * page's next_url and launches a worker thread. That thread requests queued URLs one at a time
 * while each answer appends the following one. The walk ends with onSuccess when a page lacks a
 * next_url, with onError when a page request fails, and with no callback at all when setStop was
 * called.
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

public class FollowsManager implements IAnalyzeManager {


    private OnAnalyticListener onAnalyticListener;
    /**
     * Running total shared by both callbacks; startCount raises it by 50 per call and nothing
     * resets it.
     */
    Integer countOfCycles = 0;
    /**
     * Read by the worker thread before each queued request; setStop sets it and nothing clears it.
     */
    private boolean isStop = false;

    public FollowsManager() {

    }
    @Override
    public void runWithContext(Context context, OnAnalyticListener onAnalyticListener, String id, Integer sum) {
        this.onAnalyticListener = onAnalyticListener;
        getFollows(context, id, sum);
        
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
        // Always null; callers must collect results from onStepMap.
        return null;
    }

    /**
     * userFollows is used only as the length argument of onProgress; id must parse as a long,
     * otherwise Long.parseLong throws before any request is made.
     */
    public void getFollows(final Context context, String id, final Integer userFollows){
        InstagramApi.requestGetFollow(new InstagramApi.OnInstaListener(){
            // Shared queue: the worker reads entries by index while page callbacks append the next
            // link.
            ArrayList<String> fullUrl = new ArrayList<>();
            // One permit per page answer; the worker loop waits for it before reading fullUrl again.
            Semaphore pageAnswered = new Semaphore(0);

            @Override
            public void success(final JSONObject jsonObj1) {
                L.d("jsonObj1 = " + jsonObj1);
                // A first page without pagination makes the getter throw before the URL is added,
                // so the catch still maps the users and reports onSuccess, and the worker below
                // finds an empty queue.
                try {
                    fullUrl.add(jsonObj1.getJSONObject("pagination").getString("next_url"));
                    putInMapFollow(jsonObj1);
                    onAnalyticListener.onProgress(startCount(countOfCycles), userFollows);
                } catch (Exception e){
                    putInMapFollow(jsonObj1);
                    onAnalyticListener.onSuccess();
                }

                final Thread mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // fullUrl.size() is evaluated on each pass, so the loop continues while
                        // answers keep appending URLs; with three pages, indices 0 and 1 fetch
                        // pages two and three, then the loop stops.
                        for (int i = 0; i < fullUrl.size(); i++) {
                            if (!isStop) {
                                InstagramApi.requestByFullURL(new InstagramApi.OnInstaListener() {
                                    @Override
                                    public void success(JSONObject jsonObj) {
                                        try {
                                            putInMapFollow(jsonObj);
                                            fullUrl.add(jsonObj.getJSONObject("pagination").getString("next_url"));
                                            onAnalyticListener.onProgress(startCount(countOfCycles), userFollows);
                                        } catch (Exception e) {
                                            // On the last page progress is still advanced once
                                            // before onSuccess, so the final count includes that
                                            // page.
                                            onAnalyticListener.onProgress(startCount(countOfCycles), userFollows);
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
                                    // The 1.5 s pause runs before waiting for the permit, so every
                                    // page takes at least that long even if its answer arrives
                                    // sooner; acquire then makes sure any appended URL is in place
                                    // before the next size check.
                                    Thread.sleep(1500);
                                    pageAnswered.acquire();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }else break;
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
    /**
     * Both branches add 50, so calls yield 50, 100, 150 whatever count is; count is read only in
     * the catch.
     */
    public Integer startCount(Integer count){
        try {
        if (countOfCycles != 0) {
                countOfCycles = countOfCycles + 50;
            } else {
                countOfCycles = 0;
                countOfCycles = countOfCycles + 50;
            }
        } catch (Exception e){
            countOfCycles = count + 50;
            e.printStackTrace();
        }
        return countOfCycles;
    }
    public void putInMapFollow(JSONObject jsonObj1){
        // A new map per page keyed by user id, where a repeated id keeps the last user; a missing
        // data or id field drops this page's onStepMap, and the exception is only printed.
        Map<String, JSONObject> mapFollow = new HashMap<String, JSONObject>();
        try {
            JSONArray jsonArray = jsonObj1.getJSONArray("data");

           for (int i=0; i < jsonArray.length(); i++) {
               JSONObject user = jsonArray.getJSONObject(i);
               mapFollow.put(jsonArray.getJSONObject(i).getString("id"), user);
           }
            onAnalyticListener.onStepMap(mapFollow);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
