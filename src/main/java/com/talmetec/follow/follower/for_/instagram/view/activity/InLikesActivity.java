/*
 * Runs a likes analysis with InLikesManager for the user id and media count passed in the intent,
 * and shows the results through BaseListUserActivity. The listener collects per-key like data in
 * mapLiked and per-key photo lists in finalList, merging each step into the earlier ones. Both
 * maps are handed to setPhotoAdapter whenever a photo step arrives. Success and progress are moved
 * onto the UI thread before they touch views.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.InLikesManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InLikesActivity extends BaseListUserActivity {

    private String userId;
    private Integer mediaCount;
    /**
     * Entries from onStepMap only reach the view when the next onStepPhotos passes this map to
     * setPhotoAdapter.
     */
    private Map<String, JSONObject> mapLiked = new HashMap<>();
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();
    private double step = 0;
    private double lenght = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("user_id");
        // Defaults to 1 when the "media_count" extra is absent.
        mediaCount = getIntent().getIntExtra("media_count", 1);
        L.d("my_final_list mediaCount= " + mediaCount);

        setInLikes();
        setOnItemClickListener();
    }

    public void setInLikes() {
        // There is no flag here: this screen always uses the same manager.
        iAnalyzeManager = new InLikesManager();


        // The application context is passed here, not the activity.
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {

            @Override
            public void onError() {

            }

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
                // Unlike the comments screen, no adapter refresh follows this merge.
                mapLiked.putAll(dataMap);
            }
            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {
            }
            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                // putAll adds this step's keys to the photo lists gathered so far, replacing any
                // key that is already present.
                finalList.putAll(dataList);
                setPhotoAdapter(finalList, mapLiked);
            }
            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // The values are kept in fields so the posted Runnable shows the latest pair, for
                // example 3 of 12.
                step = indexUser;
                lenght = lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setProgress(Double.valueOf(step), Double.valueOf(lenght));
                    }
                });
            }
        }, userId, mediaCount);
    }

    protected void setOnItemClickListener() {
        setLikeOrCommentsListener();
    }
}
