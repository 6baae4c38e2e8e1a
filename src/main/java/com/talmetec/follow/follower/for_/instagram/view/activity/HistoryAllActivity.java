/*
 * Lists every Favorite in the default Realm and opens HistoryActivity for the one that is tapped.
 * updateList copies each Realm object into a JSONObject holding its id, names, picture and a
 * summed unread count, then builds a fresh CommentsAdapter from those objects. It runs once in
 * onCreate and again after each change to the Realm, through a listener registered on the
 * instance. The click handler reads the id back from that adapter by position.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.CommentsAdapter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAllActivity extends BaseActivity {

    private ListView usersLV;
    private CommentsAdapter adapter;
    private RealmResults<Favorite> favorites;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_all);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();

        usersLV = findViewById(R.id.usersLV);
        // The empty view is displayed instead of the list whenever the adapter has no rows.
        usersLV.setEmptyView(findViewById(R.id.emptyLL));

        realm = Realm.getDefaultInstance();
        // The listener is registered on the whole Realm, so any commit to it, such as the delete
        // in HistoryActivity, rebuilds the list.
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                updateList();
            }
        });

        updateList();

        usersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // A header row shifts click positions by one. A click on the header itself becomes
                // -1 after the shift and is then treated as the first favorite.
                if (usersLV.getHeaderViewsCount() > 0) {
                    index--;
                }
                if (index == -1) {
                    index = 0;
                }
                Intent historyActivity = new Intent(getActivity(), HistoryActivity.class);
                try {
                    // The id was stored as a String in updateList, which matches HistoryActivity
                    // parsing the extra with Long.parseLong.
                    historyActivity.putExtra(HistoryActivity.USER_ID, adapter.getItem(index).getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(historyActivity);
            }
        });
    }

    private void updateList() {
        // The query has no filter, so every stored Favorite is listed in the order Realm returns
        // it.
        favorites = realm.where(Favorite.class).findAll();

        if (favorites != null) {
            List<JSONObject> favoriteList = new ArrayList<>();

            for (Favorite favorite : favorites) {
                JSONObject jo = new JSONObject();
                try {
                    // Prefixing "" turns the long id into a String, for example 42 becomes "42".
                    jo.put("id", "" + favorite.getId());
                    jo.put("username", favorite.getUsername());
                    jo.put("profile_pic_url", favorite.getProfile_picture());
                    jo.put("full_name", favorite.getFull_name());
                    // The four counters are summed into a single badge value. For example, 2
                    // followers, 1 follows, 0 media and 4 page give 7.
                    jo.put("unread", favorite.getNotReadFollowers() +
                            favorite.getNotReadFollows() +
                            favorite.getNotReadMedia() +
                            favorite.getNotReadPage());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                favoriteList.add(jo);
            }

            // A new adapter replaces the old one on each update, and its rows are built from the
            // JSONObject copies rather than from the live Realm objects.
            adapter = new CommentsAdapter(getApplicationContext(), favoriteList);
            usersLV.setAdapter(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
