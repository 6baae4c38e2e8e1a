package com.talmetec.follow.follower.for_.instagram.view.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.FriendsAdapter;
import com.talmetec.follow.follower.for_.instagram.view.adapters.OutLikesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the user-list screens: a list of users or of users with their photos, the empty state
 * and the step-wise progress strip, as in AbstractTabFragment. A row of a user list opens the
 * profile.
 */
public class BaseListUserActivity extends BaseActivity {

    protected ListView friendsLV;
    protected IAnalyzeManager iAnalyzeManager;
    protected FriendsAdapter adapter;
    protected OutLikesAdapter adapterLikes;

    private LinearLayout contentLL;
    private RelativeLayout progressRl;
    private LinearLayout progressBarFragLL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_user);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        friendsLV = (ListView) findViewById(R.id.fragmentFollowLV);
        friendsLV.setEmptyView(findViewById(R.id.emptyLL));
        // Subclasses notify it before the first photos arrive, so it exists from the start; it
        // is put on the list by setPhotoAdapter.
        adapterLikes = new OutLikesAdapter(this, new HashMap<String, JSONObject>(), new HashMap<String, ArrayList<JSONObject>>());
        friendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of other adapters (users kept in Realm) open the profile themselves.
                if (!(parent.getItemAtPosition(position) instanceof JSONObject)) {
                    return;
                }
                JSONObject user = (JSONObject) parent.getItemAtPosition(position);
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    // The numeric pk is passed as a String, because UserActivity reads USER_ID as
                    // a string extra.
                    intent.putExtra("USER_ID", "" + user.getLong("pk"));
                    intent.putExtra("USER_NAME", user.getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        initOnStepProgressBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iAnalyzeManager != null) {
            // Stops the analysis, so it does not keep feeding a screen that is gone.
            iAnalyzeManager.setStop();
        }
    }

    /**
     * The first batch creates the adapter, later batches are appended to it.
     */
    public void setAdapter(ArrayList<JSONObject> commonList) {
        // Also true while the photo adapter is empty, or after an empty first batch. Either way
        // the next batch builds a fresh FriendsAdapter.
        if (friendsLV.getCount() == 0) {
            adapter = new FriendsAdapter(getActivity(), 0, commonList);
            friendsLV.setAdapter(adapter);
        } else {
            adapter.addAll(commonList);
        }
        adapter.notifyDataSetChanged();
        L.d("dataArray = " + adapter.getCount());
    }

    /**
     * Appends the "users" of one page of a users request.
     */
    public void putInArray(JSONObject page) {
        ArrayList<JSONObject> users = new ArrayList<>();
        // A missing "users" array or a bad entry appends only what was read. setAdapter runs even
        // for an empty batch.
        try {
            JSONArray data = page.getJSONArray("users");
            for (int i = 0; i < data.length(); i++) {
                users.add(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAdapter(users);
    }

    /**
     * Shows one row per key of photos (a user, a place or a tag) with the number of its photos;
     * users describes the keys that are users.
     */
    public void setPhotoAdapter(final Map<String, ArrayList<JSONObject>> photos, final Map<String, JSONObject> users) {
        // May be called from a worker thread, so the adapter and the list are touched only on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapterLikes.updateResults(photos, users);
                // The adapter is set only once. Later updates refresh it in place and the list
                // keeps its scroll position.
                if (friendsLV.getAdapter() != adapterLikes) {
                    friendsLV.setAdapter(adapterLikes);
                }
            }
        });
    }

    /**
     * A row of the photo list opens that row's photos.
     */
    public void setLikeOrCommentsListener() {
        // Replaces the profile-opening listener set in onCreate.
        friendsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openGallery(position);
            }
        });
    }

    /**
     * Opens the gallery on the photos of the given row of the photo list.
     */
    public void openGallery(int position) {
        // Passes a copy, so later updates to the row do not change the list the gallery shows.
        PhotoHeap.setPhotoList(new ArrayList<JSONObject>(adapterLikes.getItem(position).getValue()));
        startActivity(new Intent(getActivity(), GalleryActivity.class));
    }

    /**
     * Sizes the progress strip to the fraction done, as AbstractTabFragment does.
     */
    public void setProgress(Double indexUser, Double lengthUser) {
        Display display = getWindowManager().getDefaultDisplay();
        LinearLayout.LayoutParams parms;
        int width = display.getWidth();
        if (indexUser < lengthUser) {
            // Equal to index / length * 100. For index 30 and length 120: 100 - 90 / 120 * 100 =
            // 25, so the strip is a quarter of the screen width and the text reads "25 %".
            Double percentage = 100.0 - (lengthUser - indexUser) / lengthUser * 100.0;
            parms = new LinearLayout.LayoutParams((width * percentage.intValue()) / 100, progressBarFragLL.getHeight());
            setProgressTV(percentage.intValue() + " %");
        } else {
            setProgressTV("100%");
            // Once index reaches length, the strip fills the width at a fixed height of 6 px.
            parms = new LinearLayout.LayoutParams(width, 6);
        }
        progressBarFragLL.setLayoutParams(parms);
    }

    public void setProgressTV(String progress) {
        ((TextView) findViewById(R.id.progrFragTV)).setText(progress);
    }

    /**
     * Step-wise loading: the content so far stays visible while the progress is shown. Looks the
     * views up again, so a subclass that sets its own layout calls it after setContentView.
     */
    protected void initOnStepProgressBar() {
        contentLL = (LinearLayout) findViewById(R.id.contentFragLL);
        progressRl = (RelativeLayout) findViewById(R.id.progrFragRl);
        progressBarFragLL = (LinearLayout) findViewById(R.id.progressBarFragLL);
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.VISIBLE);
        progressBarFragLL.setVisibility(View.VISIBLE);
    }

    /**
     * Finished state: content shown, progress hidden.
     */
    protected void contentLoaded() {
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
        progressBarFragLL.setVisibility(View.GONE);
    }
}
