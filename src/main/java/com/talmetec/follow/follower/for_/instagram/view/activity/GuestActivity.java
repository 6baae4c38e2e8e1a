/*
 * Lists the users found in the signed-in account's news feed in an expandable list and opens a
 * user's profile screen on tap. onCreate sets up the toolbar and the child-click handler, then
 * requests the news for the stored own id. The success callback turns each old story that has an
 * args object into a small guest JSON, and only then creates the adapter and expands every group.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestActivity extends BaseActivity {

    private ExpandableListView guestLV;
    private GuestAdapter guestAdapter;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guest);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();

        guestLV = (ExpandableListView) findViewById(R.id.guestLV);

        guestLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // If the child JSON lacks an id or username, the error is caught and the profile
                // screen still opens with whatever extras were set; returning false reports the
                // click as not handled.
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    intent.putExtra("USER_ID", guestAdapter.getChild(groupPosition, childPosition).getString("id"));
                    intent.putExtra("USER_NAME", guestAdapter.getChild(groupPosition, childPosition).getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                return false;
            }
        });

        InstagramPrivateApi.getNews(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("Guest jsonObject = " + jsonObject);

                try {
                    List<JSONObject> guests = new ArrayList<>();
                    JSONArray old_stories = jsonObject.getJSONArray("old_stories");
                    for (int i = 0; i < old_stories.length(); i++) {
                        // Stories without args are skipped. Every other story adds one guest, even
                        // an empty one when none of the four keys below is present.
                        if (old_stories.getJSONObject(i).has("args")) {
                            JSONObject args = old_stories.getJSONObject(i).getJSONObject("args");
                            JSONObject guest = new JSONObject();
                            if (args.has("text")) {
                                String text = args.getString("text");
                                // The username is the text up to its first space, so "ann liked
                                // your photo" gives "ann"; text with no space sets no username.
                                if (text.indexOf(" ") != -1)
                                    guest.put("username", text.substring(0, text.indexOf(" ")));
                            }
                            if (args.has("profile_id"))
                                guest.put("id", args.getString("profile_id"));
                            if (args.has("profile_image"))
                                guest.put("profile_picture", args.getString("profile_image"));
                            if (args.has("timestamp")) {
                                // Math.round turns the double into a long, so 1500000000.6 becomes
                                // 1500000001.
                                guest.put("created_time", Math.round(args.getDouble("timestamp")));
                                L.d("create time guest = " + guest.getString("created_time"));
                            }
                            guests.add(guest);
                        }
                    }

                    // The adapter is created only here, so guestAdapter stays null until the feed
                    // arrives, and a JSON error in any story drops the whole list.
                    guestAdapter = new GuestAdapter(getApplicationContext(), guests);
                    guestLV.setAdapter(guestAdapter);

                    // Groups can only be expanded once the adapter is set, so this call has to
                    // follow setAdapter.
                    expandedAllGroup(guestAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {
            }
        }, AppPreferences.getMyId(getApplicationContext()));

    }


    /**
     * Expands groups 0 through getGroupCount() - 1, so every child shows without a tap.
     */
    private void expandedAllGroup(GuestAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            guestLV.expandGroup(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNative();
    }
}
