/*
 * Lists users linked to the given account by mutual likes. The manager started in onCreate first
 * reports a map of liked users, then reports photo lists for each user, which are merged and
 * handed to the base list adapter. Progress and completion are posted to the UI thread. Tapping a
 * row opens a dialog that leads either to a gallery of that user's in-liked or out-liked photos,
 * passed through PhotoHeap, or to their profile. mapLiked must arrive through onStepMap before the
 * photo steps use it.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.MutualLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class MutualLikesActivity extends BaseListUserActivity {

    private String userId;
    private int userFollows;
    private int userMedia;
    /**
     * The last map delivered by onStepMap. It is passed with the merged photo lists to
     * setPhotoAdapter and stays null until that callback runs.
     */
    private Map<String, JSONObject> mapLiked;
    /**
     * Latest progress values from onProgress, kept in fields so the UI-thread runnable can read
     * them. The runnable reads them when it runs, so it shows whatever was reported last.
     */
    private double step;
    private double lenght;
    /**
     * Collects photo lists by user key across every onStepPhotos call; a later step with the same
     * key replaces the earlier list.
     */
    private Map<String, ArrayList<JSONObject>> finalList = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("user_id");
        // Both counts default to 1 when the extra is missing.
        userFollows = getIntent().getIntExtra("user_follows", 1);
        userMedia = getIntent().getIntExtra("media_count", 1);

        setMutualLikesListener();

        iAnalyzeManager = new MutualLikesManager();
        // The work limit is userFollows plus userMedia / 18 in integer division. With 300 follows
        // and 90 posts it is 300 + 5 = 305, and a media count under 18 adds nothing.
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
            public void onStep(ArrayList<JSONObject> postsList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> followedByUsersList) {
                mapLiked = followedByUsersList;

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> followsList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> photoList) {
                // Each batch is merged before the whole map is bound again, so the list grows step
                // by step.
                finalList.putAll(photoList);
                setPhotoAdapter(finalList, mapLiked);
                L.d("photoList = " + MutualLikesManager.getResultInLiked().size());
            }

            @Override
            public void onProgress(double index, double size) {
                step = index;
                lenght = size;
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
        }, userId, userFollows + userMedia / 18);
    }


    private void setMutualLikesListener() {
        friendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A fresh dialog layout is inflated on each tap. position is final so that all
                // three button handlers look up the same row when clicked.
                View contentView = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_mutual_likes, null);
                final Button inLikesmBtn = contentView.findViewById(R.id.inLikesmBtn);
                final Button outLikesmBtn = contentView.findViewById(R.id.outLikesmBtn);
                final Button profileBtn = contentView.findViewById(R.id.profileBtn);
                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setView(contentView);
                mMaterialDialog.setNegativeButton("ОТМЕНА", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });

                inLikesmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userPhotosActivity = new Intent(getActivity(), GalleryActivity.class);
                        // The selected row's key picks that user's in-liked list from the
                        // manager's static results. A copy of the list is put into PhotoHeap
                        // before GalleryActivity starts, and the gallery reads it from there.
                        PhotoHeap.setPhotoList(new ArrayList<JSONObject>(MutualLikesManager.getResultInLiked().get(adapterLikes.getItem(position).getKey())));
                        startActivity(userPhotosActivity);
                        mMaterialDialog.dismiss();
                    }
                });

                outLikesmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userPhotosActivity = new Intent(getActivity(), GalleryActivity.class);
                        // Works like the in-likes button but uses the out-liked results.
                        PhotoHeap.setPhotoList(new ArrayList<JSONObject>(MutualLikesManager.getResultOutLiked().get(adapterLikes.getItem(position).getKey())));
                        startActivity(userPhotosActivity);
                        mMaterialDialog.dismiss();
                    }
                });

                profileBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent userActivity = new Intent(getActivity(), UserActivity.class);
                        userActivity.putExtra("USER_ID", adapterLikes.getItem(position).getKey());
                        try {
                            // The username comes from the "user" object of the row's first photo.
                            // If that lookup throws, the activity still starts with only USER_ID.
                            userActivity.putExtra("USER_NAME", adapterLikes.getItem(position).getValue().get(0).getJSONObject("user").getString("username"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(userActivity);
                        mMaterialDialog.dismiss();
                    }
                });

                mMaterialDialog.show();
            }
        });
    }
}
