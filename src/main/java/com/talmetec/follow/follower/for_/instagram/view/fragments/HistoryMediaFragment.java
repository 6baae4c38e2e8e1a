/*
 * Lists all media posted by one tracked user, taken from the History entries of that user's
 * Favorite record in Realm. onCreateView marks the unread media changes as read in a write
 * transaction. It then gathers every History's new media into one list and hands it, with the
 * screen width, to HistoryMediaExpandbleAdapter, whose groups are all expanded. The Realm stays
 * open until onDestroy so the media objects in the list stay readable.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.model.Media;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.adapters.HistoryMediaExpandbleAdapter;

import io.realm.Realm;
import io.realm.RealmList;

public class HistoryMediaFragment extends Fragment {


    private ExpandableListView historyLV;
    private HistoryMediaExpandbleAdapter historyMediaAdapter;
    private Favorite favorite;
    private Realm realm;
    private String userId;

    public HistoryMediaFragment() {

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
        ((TextView) rootView.findViewById(R.id.emptyTV)).setText(R.string.history_media_empty_desc);

        //init realm
        realm = Realm.getDefaultInstance();

        //get favorite object
        favorite = realm.where(Favorite.class)
                .equalTo("id", Long.parseLong(userId))
                .findFirst();

        //mark all not read changes in history object as read
        realm.beginTransaction();
        // Clearing the unread media flags writes to a managed object, so it has to run inside the
        // transaction.
        favorite.clearNotReadMedia();
        realm.commitTransaction();

        //get all changes
        RealmList<History> historyList = favorite.getHistoryList();

        // With no history list no adapter is set, and the empty view set above is shown.
        if (historyList!=null){
            //copy history objects
            RealmList<Media> mediaList = new RealmList<>();
            for (History history: historyList ) {
                //for every row add media to RealmList<Media>
                mediaList.addAll(history.getNewMedia());
            }

            //get sreen parameters
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();

            //init adapter
            historyMediaAdapter = new HistoryMediaExpandbleAdapter(getActivity(), mediaList);

            L.d("HistoryMediaFragment media = " + mediaList);
            // The display width in pixels is handed to the adapter before the adapter is attached
            // to the list view.
            historyMediaAdapter.setWidthScreen(display.getWidth());

            //set adapter ti list view
            historyLV.setAdapter(historyMediaAdapter);

            //expended all groups
            expandedAllGroup(historyMediaAdapter);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreateView; after this the media in the adapter's list can
        // no longer be read.
        realm.close();
    }

    /**
     * Expands every group so all media rows show at once; it runs after setAdapter, which supplies
     * the group count.
     */
    private void expandedAllGroup(HistoryMediaExpandbleAdapter adapter) {
        for (int i = 0; i < adapter.getGroupCount(); i++)
            historyLV.expandGroup(i);
    }
}
