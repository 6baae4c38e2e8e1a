/*
 * Shows, as an expandable list, every follow gained and lost by one tracked user, read from that
 * user's Favorite record in Realm. onCreateView opens the default Realm and marks the unread
 * follow changes as read inside a write transaction. It then flattens each History entry's new and
 * removed Follow lists into JSONObject rows, which GuestAdapter groups and displays. Tapping a row
 * opens UserActivity for that account. The Realm is kept in a field and closed in onDestroy, so
 * the managed Favorite and History objects stay readable while the fragment lives.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.Follow;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestAdapter;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFollowsFragment extends Fragment {


    private ExpandableListView historyLV;
    private GuestAdapter historyAdapter;
    private Favorite favorite;
    private History history;
    private Realm realm;
    /**
     * Numeric id of the tracked account, taken from the host activity's USER_ID extra and parsed
     * with Long.parseLong for the Realm lookup.
     */
    private String userId;

    public HistoryFollowsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_expandble, container, false);
        // The host activity's intent must carry USER_ID as a decimal string, because it is parsed
        // to a long to find the Favorite below.
        userId = getActivity().getIntent().getStringExtra("USER_ID");

        //init ui components
        historyLV = (ExpandableListView) rootView.findViewById(R.id.historyLV);
        // The empty view shows whenever the list has no adapter or an empty one, so it also covers
        // the case where historyList is null.
        historyLV.setEmptyView(rootView.findViewById(R.id.emptyLL));
        ((TextView) rootView.findViewById(R.id.emptyTV)).setText(R.string.history_followed_by_empty_desc);


        historyLV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    // Both extras are read back from the JSONObject built below for this row. If a
                    // key is missing, the JSONException is logged and the activity still starts
                    // with whichever extras were already put.
                    intent.putExtra("USER_ID", historyAdapter.getChild(groupPosition, childPosition).getString("id"));
                    intent.putExtra("USER_NAME", historyAdapter.getChild(groupPosition, childPosition).getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
                return false;
            }
        });

        //init realm
        realm = Realm.getDefaultInstance();

        //get favorite object
        favorite = realm.where(Favorite.class)
                .equalTo("id", Long.parseLong(userId))
                .findFirst();

        //mark all not read changes in history object as read
        realm.beginTransaction();
        // Realm allows writes to managed objects only inside a transaction, so clearing the unread
        // follow changes is wrapped in begin and commit.
        favorite.clearNotReadFollows();
        realm.commitTransaction();


        //get all changes
        RealmList<History> historyList = favorite.getHistoryList();

        // With no history list no adapter is set, and the empty view set above stays visible.
        if (historyList!=null){

            // Added and removed follows share one list and differ only in the text field. Rows
            // follow history order, with each History's additions before its removals.
            List<JSONObject> followList = new ArrayList<>();
            for (History history: historyList ) {
                L.d("history.getRemoveFollows() = "+history.getRemoveFollows());
                //insert new follows to List<JSONObject>
                for (Follow follow : history.getNewFollows()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("text", getActivity().getString(R.string.history_followes_added_follow));
                        // created_time is stored in seconds: the History's date string is parsed
                        // to a Date and its milliseconds are divided by 1000, so 1,500,000,000,000
                        // ms becomes 1,500,000,000.
                        jsonObject.put("created_time",DateHandler.convertOnlyDateStringToDate(history.getCreateDate()).getTime()/1000);
                        // The id is stored as a string, and onChildClick reads it back with
                        // getString.
                        jsonObject.put("id", ""+follow.getId());
                        jsonObject.put("username", follow.getUsername());
                        jsonObject.put("profile_picture", follow.getProfile_picture());
                        jsonObject.put("full_name", follow.getFull_name());
                        followList.add(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //insert new remove follows to List<JSONObject>
                for (Follow follow : history.getRemoveFollows()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // Same fields as an added follow; only the text label differs.
                        jsonObject.put("text", getActivity().getString(R.string.history_followes_remove_follow));
                        jsonObject.put("created_time",DateHandler.convertOnlyDateStringToDate(history.getCreateDate()).getTime()/1000);
                        jsonObject.put("id", ""+follow.getId());
                        jsonObject.put("username", follow.getUsername());
                        jsonObject.put("profile_picture", follow.getProfile_picture());
                        jsonObject.put("full_name", follow.getFull_name());
                        followList.add(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }


            //init adapter
            historyAdapter = new GuestAdapter(getActivity(), followList);

            L.d("HistoryMediaFragment media = " + followList);

            //set adapter ti list view
            historyLV.setAdapter(historyAdapter);

            //expended all groups
            expandedAllGroup(historyAdapter);
        }


        return rootView;
    }


    /**
     * Expands every group the adapter reports, so all rows are visible without tapping a header.
     * It is called only after setAdapter.
     */
    private void expandedAllGroup(GuestAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++)
            historyLV.expandGroup(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreateView; the managed objects read from it cannot be used
        // after this.
        realm.close();
    }
}
