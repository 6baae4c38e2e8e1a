/*
 * Lists the profile changes of one tracked user, read from the History entries of that user's
 * Favorite record in Realm: new bio, full name, profile picture, username and website.
 * onCreateView marks the unread page changes as read in a write transaction. It then calls
 * setHistory once per field for every History, and each non-empty new value becomes a JSONObject
 * row for GuestAdapter. Every row carries the Favorite's own id, username, picture and name, so
 * rows differ only in text and created_time. The Realm stays open until onDestroy.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestAdapter;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPageFragment extends Fragment {


    private ExpandableListView historyLV;
    private GuestAdapter historyAdapter;
    private Favorite favorite;
    private Realm realm;
    private String userId;

    public HistoryPageFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_history_expandble, container, false);
        // USER_ID must be a decimal string, because it is parsed to a long to find the Favorite.
        userId = getActivity().getIntent().getStringExtra("USER_ID");

        //init ui components
        historyLV = (ExpandableListView) rootView.findViewById(R.id.historyLV);
        historyLV.setEmptyView(rootView.findViewById(R.id.emptyLL));
        ((TextView) rootView.findViewById(R.id.emptyTV)).setText(R.string.history_page_empty_desc);


        //init realm
        realm = Realm.getDefaultInstance();

        //get favorite object
        favorite = realm.where(Favorite.class)
                .equalTo("id", Long.parseLong(userId))
                .findFirst();

        //mark all not read changes in history object as read
        realm.beginTransaction();
        // Clearing the unread page changes writes to a managed object, so it runs inside the
        // transaction.
        favorite.clearNotReadPage();
        realm.commitTransaction();


        //get all changes
        RealmList<History> historyList = favorite.getHistoryList();

        L.d("historyList = "+historyList);

        // With no history list no adapter is set, and the empty view set above stays visible.
        if (historyList!=null){

            // Rows are appended in history order. Within one History they come in the fixed order
            // bio, full name, picture, username, website, and unchanged fields add nothing.
            List<JSONObject> changeList = new ArrayList<>();
          //add all change to List<JSONObect>
            for (History history: historyList ) {
                //check is bio changed
                setHistory(changeList, history, "О себе изменено на: \n", history.getNewBio());
                //check is full name changed
                setHistory(changeList, history, "Имя изменено на: \n", history.getNewFull_name());
                //check is profile picture changed
                setHistory(changeList, history, "Аватарка изменёна на: \n", history.getNewProfile_picture());
                //check is username changed
                setHistory(changeList, history, "Логин изменён на: \n", history.getNewUsername());
                //check is website changed
                setHistory(changeList, history, "Сайт изменён на: \n", history.getNewWebsite());
            }

            //init adapter
            historyAdapter = new GuestAdapter(getActivity(), changeList);

            L.d("HistoryMediaFragment media = " + changeList);

            //set adapter ti list view
            historyLV.setAdapter(historyAdapter);

            //expended all groups
            expandedAllGroup(historyAdapter);
        }


        return rootView;
    }


    /**
     * Adds a row only when newValue is neither null nor empty. The text is the label followed
     * directly by the value, and because each label ends in a newline the value sits on its own
     * line. created_time is the History date in seconds (milliseconds divided by 1000). The
     * identity fields come from the favorite field, so onCreateView must set favorite before
     * calling this. On a JSONException the error is logged and the row is skipped.
     */
    private void setHistory(List<JSONObject> changeList, History history, String label, String newValue) {
        if (newValue!=null && !newValue.isEmpty()) {
           JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("created_time",DateHandler.convertOnlyDateStringToDate(history.getCreateDate()).getTime()/1000);
                jsonObject.put("text", label + newValue);
                jsonObject.put("id", ""+favorite.getId());
                jsonObject.put("username", favorite.getUsername());
                jsonObject.put("profile_picture", favorite.getProfile_picture());
                jsonObject.put("full_name", favorite.getFull_name());
                changeList.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Expands every group so all change rows show at once; it is called after setAdapter.
     */
    private void expandedAllGroup(GuestAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++)
            historyLV.expandGroup(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreateView, after which favorite can no longer be read.
        realm.close();
    }
}
