/*
 * Runs one of three comment-analysis managers, chosen from the launching intent, and feeds what
 * they report into the inherited list UI. onCreate reads the extras, starts the matching manager
 * through a set*Search method, then sets the item click listener. Each listener merges map batches
 * into mapFollows and photo batches into finalList, rebuilds the photo adapter from both, and
 * posts progress and completion to the UI thread.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.FastOutCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.OutCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.SlowOutCommentsManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OutCommentsActivity extends BaseListUserActivity {

    /**
     * Entries gathered from every onStepMap batch and never cleared; it is passed with finalList
     * to setPhotoAdapter on each photo batch.
     */
    private Map<String, JSONObject> mapFollows = new HashMap<>();
    /**
     * Lists per key from onStepPhotos; a later batch with the same key replaces the earlier list
     * instead of extending it, because putAll overwrites.
     */
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    private String userId;
    private int userFollows;
    /**
     * Latest progress pair from onProgress, kept in fields so the posted Runnable can read them;
     * the Runnable reads them when it runs, so if two updates arrive before it runs, both posts
     * show the newer pair.
     */
    private double step = 0;
    private double lenght = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "flag" extra gives 0, which selects the fast manager; 1 selects the standard
        // one and 2 the slow one.
        int search_type = getIntent().getIntExtra("flag", 0);
        userId = getIntent().getStringExtra("user_id");
        // Falls back to 1 when the extra is absent; the value goes unchanged to the manager as its
        // last argument.
        userFollows = getIntent().getIntExtra("user_follows", 1);
        // Any other flag value starts no manager, so no callbacks arrive, but the click listener
        // below is still set.
        switch (search_type) {
            case 0:
                setFastSearch();
                break;
            case 1:
                setStandartSearch();
                break;
            case 2:
                setSlowSearch();
                break;
        }
        setOnItemClickListener();
    }

    public void setFastSearch() {
        iAnalyzeManager = new FastOutCommentsManager();
        iAnalyzeManager.runWithContext(getActivity(), new OnAnalyticListener() {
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
                // Each photo batch rebuilds the adapter from the whole accumulated maps, not just
                // the new batch; after batches with keys a and then b, the second call gets both a
                // and b.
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
     * Same listener as setFastSearch; only the manager class differs, so a change to one callback
     * has to be copied into all three methods.
     */
    public void setStandartSearch() {
        iAnalyzeManager = new OutCommentsManager();
        iAnalyzeManager.runWithContext(getActivity(), new OnAnalyticListener() {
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

    public void setSlowSearch() {

        iAnalyzeManager = new SlowOutCommentsManager();
        iAnalyzeManager.runWithContext(getActivity(), new OnAnalyticListener() {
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
     * Called last in onCreate, after the manager has started; it delegates to the inherited
     * setLikeOrCommentsListener.
     */
    protected void setOnItemClickListener() {
        //set list listener [like or comments]
        setLikeOrCommentsListener();
    }

}
