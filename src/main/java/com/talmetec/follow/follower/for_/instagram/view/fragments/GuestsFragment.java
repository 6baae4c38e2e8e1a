/*
 * Lists people taken from the account's news feed as an expandable list. onCreateView asks
 * InstagramPrivateApi.getNews for the stored user's id and turns each "old_stories" entry that has
 * "args" into a small JSON object. It then hands those objects to GuestAdapter and expands every
 * group. Tapping a child opens UserActivity with that entry's id and username. The failure
 * callback does nothing, so a failed request leaves the list without an adapter.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuestsFragment extends Fragment {
    private View view;
    private ExpandableListView guestLV;
    private GuestAdapter guestAdapter;

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static GuestsFragment getInstance() {
        Bundle args = new Bundle();
        GuestsFragment fragment = new GuestsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_guest, container, false);
        guestLV = (ExpandableListView) view.findViewById(R.id.guestLV);
        guestLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent,
                                        View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    // Needs the child's "id" and "username". An entry lacking either throws, the
                    // exception is printed, and UserActivity still opens with the extras set so
                    // far.
                    intent.putExtra("USER_ID", guestAdapter.getChild(groupPosition, childPosition).getString("id"));
                    intent.putExtra("USER_NAME", guestAdapter.getChild(groupPosition, childPosition).getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                // Returning false leaves the click unmarked as handled.
                return false;
            }
        });
        // The adapter is created only in success, so until then guestAdapter stays null.
        InstagramPrivateApi.getNews(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("Guest jsonObject = " + jsonObject);
                try {
                    List<JSONObject> guests = new ArrayList<JSONObject>();
                    JSONArray old_stories = jsonObject.getJSONArray("old_stories");
                    for (int i = 0; i < old_stories.length(); i++) {
                        if (old_stories.getJSONObject(i).has("args")) {
                            JSONObject args = old_stories.getJSONObject(i).getJSONObject("args");
                            JSONObject guest = new JSONObject();
                            if (args.has("text")) {
                                String text = args.getString("text");
                                // The username is the story text up to its first space; for
                                // example, "someone liked your photo" gives "someone". Text
                                // without a space adds no username.
                                if (text.indexOf(" ") != -1) {
                                    guest.put("username", text.substring(0, text.indexOf(" ")));
                                }
                            }
                            if (args.has("profile_id"))
                                guest.put("id", args.getString("profile_id"));
                            if (args.has("profile_image"))
                                guest.put("profile_picture", args.getString("profile_image"));
                            if (args.has("timestamp")) {
                                // The timestamp is read as a double and rounded to a long; for
                                // example, 1234.6 becomes 1235.
                                guest.put("created_time", Math.round(args.getDouble("timestamp")));
                                L.d("create time guest = " + guest.getString("created_time"));
                            }
                            // The object is added even when none of the keys were present, so a
                            // row may lack every field.
                            guests.add(guest);
                        }
                    }
                    guestAdapter = new GuestAdapter(getContext(), guests);
                    guestLV.setAdapter(guestAdapter);
                    expandedAllGroup(guestAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        }, AppPreferences.getMyId(getContext()));

        return view;
    }

    /**
     * Expands every group the adapter reports, so all children show without a tap.
     */
    private void expandedAllGroup(GuestAdapter adapter) {
        int count = adapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            guestLV.expandGroup(i);
        }

    }


}
