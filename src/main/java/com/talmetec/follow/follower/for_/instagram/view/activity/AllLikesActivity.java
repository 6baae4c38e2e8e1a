package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.FriendsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The accounts that liked one post (extra MEDIA_ID). Tapping one opens its profile.
 */
public class AllLikesActivity extends BaseActivity {

    public static final String MEDIA_ID = "MEDIA_ID";

    private ListView listLV;
    private FriendsAdapter likesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_likes);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.enableHomeUpBack();
        setTitle(R.string.all_likes_title);
        // The media id goes unchanged to getLikes. The list keeps its empty view until the answer
        // arrives.
        String mediaID = getIntent().getStringExtra(MEDIA_ID);
        listLV = findViewById(R.id.listLV);
        listLV.setEmptyView(findViewById(R.id.emptyLL));
        listLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                // If pk or username is missing, UserActivity still opens, with only the extras set
                // before the missing key.
                try {
                    // The numeric pk is passed as a String, because UserActivity reads USER_ID as
                    // a string extra.
                    intent.putExtra("USER_ID", likesAdapter.getItem(position).getLong("pk") + "");
                    intent.putExtra("USER_NAME", likesAdapter.getItem(position).getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        InstagramPrivateApi.getLikes(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                ArrayList<JSONObject> users = new ArrayList<>();
                // A malformed entry stops the loop and keeps the users read so far. A missing
                // "users" leaves the list empty, so emptyLL shows.
                try {
                    JSONArray data = jsonObject.getJSONArray("users");
                    for (int i = 0; i < data.length(); i++) {
                        users.add(data.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter exists only after this answer arrives. Rows, and so clicks, appear
                // only from then on.
                likesAdapter = new FriendsAdapter(getActivity(), 0, users);
                likesAdapter.setBadgeVisibility();
                listLV.setAdapter(likesAdapter);
            }

            @Override
            public void failure() {
                // A failed request only logs, and the screen keeps its empty view.
                L.d("getLikes failure");
            }
        }, mediaID, null);
    }
}
