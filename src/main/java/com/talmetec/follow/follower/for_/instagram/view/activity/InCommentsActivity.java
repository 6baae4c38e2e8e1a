/*
 * Runs a comment analysis for the user id passed in the intent and feeds its results into the list
 * and photo views inherited from BaseListUserActivity. The "flag" extra selects the manager: 0
 * picks InCommentsFastManager and any other value picks InCommentsManager. The chosen manager is
 * kept in the inherited iAnalyzeManager and reports back through one OnAnalyticListener. Per-key
 * comment data builds up in mapCommented and per-key photo lists in finalList, and both maps go to
 * setPhotoAdapter together.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsFastManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InCommentsActivity extends BaseListUserActivity {

    private String userId;
    /**
     * Defaults to 1 when the "media_count" extra is absent.
     */
    private Integer mediaCount;
    /**
     * Both maps grow across steps through putAll. A later step that repeats a key replaces that
     * key's earlier value.
     */
    private Map<String, JSONObject> mapCommented = new HashMap<>();
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();

    /**
     * The latest progress values are stored in fields so that the Runnable posted to the UI thread
     * can read them.
     */
    private double step = 0;
    private double lenght = 0;
    private int flag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("user_id");
        mediaCount = getIntent().getIntExtra("media_count", 1);
        flag = getIntent().getIntExtra("flag", 0);
        L.d("my_final_list mediaCount= " + mediaCount);

        // The analysis starts as soon as the screen is created, and the click listener is attached
        // right after.
        setInComments();
        setOnItemClickListener();
    }

    public void setInComments() {
        if (flag == 0)
            iAnalyzeManager = new InCommentsFastManager();
        else
            iAnalyzeManager = new InCommentsManager();

        // The activity itself is passed here as the context, whereas the likes and location
        // screens pass the application context.
        iAnalyzeManager.runWithContext(getActivity(), new OnAnalyticListener() {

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
                // Each map step is merged before the list adapter is told to redraw, so it redraws
                // with the merged data.
                mapCommented.putAll(dataMap);
                adapterLikes.notifyDataSetChanged();
            }
            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {
            }
            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                // The merged photo map, together with the comment map, is handed to the base class
                // on each step.
                finalList.putAll(dataList);
                setPhotoAdapter(finalList, mapCommented);
            }
            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // Both values reach setProgress unchanged, for example 5 of 20 users.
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
