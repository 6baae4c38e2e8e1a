/*
 * Runs one of the like-analysis managers, chosen by the launching intent, and feeds what they
 * report into the inherited list UI. onCreate reads the extras, starts a manager through
 * setStandartSearch or setSlowSearch, then sets the item click listener. Each listener merges map
 * batches into mapFollows and photo batches into finalList, rebuilds the photo adapter from both,
 * and posts progress and completion to the UI thread.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.OutLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.SlowOutLikesManager;
import com.talmetec.follow.follower.for_.instagram.old_managers.likes.FastOutLikesManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OutLikesActivity extends BaseListUserActivity {

    /**
     * Merged from every onStepMap batch and never cleared; a repeated key keeps the value from the
     * latest batch.
     */
    private Map<String, JSONObject> mapFollows = new HashMap<>();
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    private String userId;
    private int userFollows;
    /**
     * Only lenght has an explicit initializer, but step also starts at 0 as a double field; both
     * hold the latest onProgress pair for the posted Runnable.
     */
    private double step, lenght = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Here flag 0, also the default when the extra is missing, selects the standard manager
        // and 1 the slow one; this numbering differs from OutCommentsActivity, where 0 means fast.
        // Other values start nothing.
        int search_type = getIntent().getIntExtra("flag", 0);
        userId = getIntent().getStringExtra("user_id");
        // Defaults to 1 when the extra is absent.
        userFollows = getIntent().getIntExtra("user_follows", 1);
        switch (search_type){
            case 0:
                setStandartSearch();
                break;
            case 1:
                setSlowSearch();
                break;
        }
        setOnItemClickListener();
    }

    public void setFastSearch() {
        iAnalyzeManager = new FastOutLikesManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLoaded();
                    }
                });
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                L.d("my_final_list " + dataList);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                L.d("mapSize " + dataMap.size());
                mapFollows.putAll(dataMap);
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                finalList.putAll(dataList);
                setPhotoAdapter(finalList, mapFollows);
            }


            @Override
            public void onProgress(double indexUser, double lengthUser) {
                step = indexUser;
                lenght = lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(step, lenght);
                    }
                });
            }

            @Override
            public void onError() {

            }
        }, userId, userFollows);
    }

    public void setStandartSearch() {

        // Stored in the inherited iAnalyzeManager field, then started with the application context
        // rather than the activity, plus userId and userFollows.
        iAnalyzeManager = new OutLikesManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLoaded();
                    }
                });
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                L.d("my_final_list " + dataList);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                L.d("mapSize " + dataMap.size());
                mapFollows.putAll(dataMap);
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                // Passes the whole accumulated finalList and mapFollows, so the adapter is rebuilt
                // from everything received so far, for example keys from both the first and second
                // batch after the second call.
                finalList.putAll(dataList);
                setPhotoAdapter(finalList, mapFollows);
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // Values go to fields first because the anonymous Runnable reads them only when it
                // runs on the UI thread; a newer update arriving before then is what it shows.
                step = indexUser;
                lenght = lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(step, lenght);
                    }
                });
            }

            @Override
            public void onError() {

            }
        }, userId, userFollows);
    }

    public void setSlowSearch() {

        // Slow variant for flag 1; its listener matches the standard one line for line.
        iAnalyzeManager = new SlowOutLikesManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contentLoaded();
                    }
                });
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
                L.d("my_final_list " + dataList);
            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                L.d("mapSize " + dataMap.size());
                mapFollows.putAll(dataMap);
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                finalList.putAll(dataList);
                setPhotoAdapter(finalList, mapFollows);
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                step = indexUser;
                lenght = lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(step, lenght);
                    }
                });
            }

            @Override
            public void onError() {

            }
        }, userId, userFollows);
    }

    /**
     * Runs after the manager starts and delegates to the inherited setLikeOrCommentsListener.
     */
    protected void setOnItemClickListener() {
        //set list listener [like or comments]
        setLikeOrCommentsListener();
    }

}
