/*
 * Runs a tag analysis for one user in the background and shows the photo results in the list
 * inherited from BaseListUserActivity. onCreate reads the user id and media count from the intent
 * and starts a TagsManager. Its listener posts progress, the photo map and completion back to the
 * UI thread through runOnUiThread. Tapping a row opens the gallery at that row, and onDestroy
 * stops the manager.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.tags.TagsManager;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;
import com.virgo.VirgoX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TagsActivity extends BaseListUserActivity {

    private String userId;
    private Map<String, JSONObject> mapTags = new HashMap<>();
    /**
     * Latest progress values from onProgress. The posted runnable reads these fields rather than
     * the call's arguments, so if a newer progress call lands before it runs, the newer values are
     * shown.
     */
    private double step = 0;
    private double lenght = 0;
    private Integer mediaCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VirgoX.loadAndshow(this, "las_activity_tags");

        userId = getIntent().getStringExtra("user_id");

        // Defaults to 1 when the caller sends no media_count.
        mediaCount = getIntent().getIntExtra("media_count",1);
        // getTags assigns iAnalyzeManager, which onDestroy stops, so it has to run here in
        // onCreate.
        getTags();

        setOnItemClickListener();
    }

    /////////////////////  Get tags list
    //////////////////////////////////////////////////////////////////////////////////////////////
    public void getTags() {

        iAnalyzeManager = new TagsManager();

        // The listener may be called off the UI thread, so each callback that touches views posts
        // its work through runOnUiThread. onError and the three plain step callbacks do nothing
        // here.
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        contentLoaded();
                    }
                });
            }

            @Override
            public void onError() {

            }

            @Override
            public void onProgress(final double indexUser, final double lengthUser) {
                step = indexUser;
                lenght = lengthUser;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        setProgress(step, lenght);
                    }
                });
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {


            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(final Map<String, ArrayList<JSONObject>> dataList) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                        setPhotoAdapter(dataList, mapTags);
                    }
                });
            }

        }, userId, mediaCount);

    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    public void setOnItemClickListener() {
        friendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView<?> parent, View view, int clickedPosition, long id) {
                  // With a header view, list positions are shifted by one, so row 1 is data item
                  // 0. A tap on the header itself gives -1, which is clamped to 0 so it opens the
                  // first item.
                  if (friendsLV.getHeaderViewsCount() > 0) {
                      clickedPosition = clickedPosition - 1;
                  }

                  if (clickedPosition == -1) {
                      clickedPosition = 0;
                  }

                  openGallery(clickedPosition);
              }
          }
        );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        iAnalyzeManager.setStop();
    }

}
