/*
 * Runs LocationManager for the user id and media count passed in the intent and shows its grouped
 * photo lists through BaseListUserActivity. VirgoX.loadAndshow is called with this activity before
 * the extras are read. Photo steps replace finalList wholesale and are posted to the UI thread
 * together with mapCities; progress and success are posted the same way. A tap opens the gallery
 * for the tapped row, and onDestroy tells the running manager to stop.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.location.LocationManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;
import com.virgo.VirgoX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LocationActivity extends BaseListUserActivity {

    private String userId;
    private Map<String, JSONObject> mapCities = new HashMap<>();
    private double step = 0;
    private double lenght = 0;
    private Integer mediaCount;
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VirgoX.loadAndshow(this,"las_activity_location");
        userId = getIntent().getStringExtra("user_id");
        // Defaults to 1 when the "media_count" extra is absent.
        mediaCount = getIntent().getIntExtra("media_count", 1);

        getLocation();
        setOnItemClickListener();
    }

    public void getLocation() {
        iAnalyzeManager = new LocationManager();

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
            public void onError() {

            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                // Unlike the likes and comments screens, each step replaces the whole map. Each
                // dataList is therefore taken as the full result so far, not as an increment. The
                // copy is a new map, so the one the adapter reads on the UI thread never changes
                // under it.
                finalList = new HashMap<>(dataList);
                // Logs the number of keys and the size of each key's photo list after each step.
                L.d("finalList size = " + finalList.size());
                for (String key : finalList.keySet()) {
                    L.d("finalList key = " + key + " size = " + finalList.get(key).size());
                }

                // The adapter update is posted to the UI thread, just like the success and
                // progress callbacks.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setPhotoAdapter(finalList, mapCities);
                    }
                });
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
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

    public void setOnItemClickListener() {
        // Clicks are handled on the inherited friendsLV. The header correction is the same as
        // elsewhere: after the shift, -1 becomes 0.
        friendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                if (friendsLV.getHeaderViewsCount() > 0) {
                    index--;
                }
                if (index == -1) {
                    index = 0;
                }
                // The corrected row index goes straight to openGallery.
                openGallery(index);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is asked to stop when the screen is destroyed, so the analysis does not keep
        // running after the activity is gone.
        iAnalyzeManager.setStop();
    }
}
