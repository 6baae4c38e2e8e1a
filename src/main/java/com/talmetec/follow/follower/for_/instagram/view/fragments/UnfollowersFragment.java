/*
 * Finds accounts that stopped following the signed-in user and lists them, newest first.
 * onCreateView reads the user id and counts from AppPreferences, and above 1000 followed accounts
 * it only shows a message. Otherwise it opens Realm and calls loadFollows, whose map callback
 * starts loadFollowedBy. When the followers pass succeeds, the current followers are compared on
 * the UI thread with the stored MyLastFollowers snapshot. New ones are added, and missing ones are
 * moved into MyUnFollowers with the current time. The stored unfollowers are then bound to the
 * list, or an empty message is shown.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowedByManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowesManager;
import com.talmetec.follow.follower.for_.instagram.model.MyLastFollowers;
import com.talmetec.follow.follower.for_.instagram.model.MyUnFollowers;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.MyUnfollowersAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowersFragment extends AbstractTabFragment {

    private String userId;
    /**
     * Combined follower and following count, capped at 2000 and passed as the limit to both
     * passes; for example, 1500 + 700 = 2200 becomes 2000.
     */
    private int sum = 0;
    /**
     * Followers gathered in this run, keyed by the manager's map keys; a stored follower counts as
     * still following only when its id, written as decimal text, is one of these keys.
     */
    private Map<String, JSONObject> currentFollowedBy = new HashMap<>();
    /**
     * Accounts the user follows, collected in the first pass and handed to the unfollowers
     * adapter.
     */
    private Map<String, JSONObject> currentFollows = new HashMap<>();
    /**
     * Last progress index reached by the follows pass, added to the followers pass's index so the
     * bar continues; for example, 300 plus a reported 50 shows as 350.
     */
    private double indexUser = 0;
    private IAnalyzeManager iAnalyzeManager;
    /**
     * Opened only when the analysis runs, so it stays null in the over-1000 case; onDestroy checks
     * for that.
     */
    private Realm realm;
    private Handler handler = new Handler(Looper.getMainLooper());
    private MyUnfollowersAdapter myUnfollowersAdapter;
    /**
     * Sorted Realm results that back the adapter and are read again on item clicks.
     */
    private RealmResults<MyUnFollowers> myUnFollowers;

    public static UnfollowersFragment getInstance() {
        Bundle args = new Bundle();
        UnfollowersFragment fragment = new UnfollowersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        userId = AppPreferences.getMyId(getContext());
        sum = AppPreferences.Settings.getFollowersCount(getContext()) + AppPreferences.Settings.getFollowedCount(getContext());

        // Over 1000 followed accounts, neither pass runs and no Realm is opened; after 2000 ms the
        // content area is swapped for an explanatory message.
        if (AppPreferences.Settings.getFollowedCount(getContext()) > 1000) {

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentLL.setVisibility(View.GONE);
                    emptyLL.setVisibility(View.VISIBLE);
                    emptyTitleTV.setText(R.string.follow_act_title);
                    emptyTV.setText(R.string.func_not_working);
                }
            }, 2000);

        } else {

            if (sum > 2000) {
                sum = 2000;
            }
            realm = Realm.getDefaultInstance();
            // Starts the chain: the followers pass begins only from inside the follows pass's map
            // callback.
            loadFollows();
        }

        // The superclass builds the view and list fields, so the click listener can only be
        // attached after this call; the inherited view is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        setOnClickListenerUnfollowers();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {

            if (realm != null) {
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Second pass: gathers current followers and, on success, updates the stored snapshot and the
     * unfollower table.
     */
    private void loadFollowedBy() {

        iAnalyzeManager = new NewFollowedByManager();

        iAnalyzeManager.runWithContext(getContext(), new OnAnalyticListener() {
                    @Override
                    public void onSuccess() {

                        L.d("MyUnfollowersActivity start ");

                        // When the fragment has no activity, nothing is compared or stored.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty snapshot means no earlier run, so the else branch
                                    // only records followers and reports no one.
                                    RealmResults<MyLastFollowers> myLastFollowers = realm.where(MyLastFollowers.class).findAll();
                                    if (myLastFollowers.size() > 0) {
                                        // if records contains in realm
                                        for (Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {

                                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                            JSONObject user = entry.getValue();
                                            try {
                                                // A user without a readable pk is logged and
                                                // skipped, and the rest of the loop goes on.
                                                long id = user.getLong("pk");
                                                // Stores a current follower only when no row with
                                                // that id exists yet, so repeated runs add no
                                                // duplicates.
                                                RealmResults<MyLastFollowers> oneUser = realm.where(MyLastFollowers.class).equalTo("instaId", id).findAll();
                                                if (oneUser.size() == 0) {
                                                    L.d("MyUnfollowersActivity write to realm id = " + entry.getKey());
                                                    MyLastFollowers myLastFollowersAdd = new MyLastFollowers();
                                                    setMyLastFollowers(myLastFollowersAdd, user);
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        // From the end: a deleted follower leaves the live
                                        // results, and the rows not yet read keep their places.
                                        for (int j = myLastFollowers.size() - 1; j >= 0; j--) {
                                            final MyLastFollowers follower = myLastFollowers.get(j);
                                            final long id = follower.getId();
                                            // For example, a stored id 12345 is kept only if the
                                            // key "12345" is present.
                                            if (!currentFollowedBy.keySet().contains("" + id)) {
                                                // nado dobavit' v novuju tabluciu s datoj otpisok
                                                realm.executeTransaction(new Realm.Transaction() {
                                                    @Override
                                                    public void execute(Realm realm) {
                                                        MyUnFollowers unfollowed = new MyUnFollowers();
                                                        unfollowed.setId(id);
                                                        unfollowed.setProfile_picture(follower.getProfile_picture());
                                                        unfollowed.setFull_name(follower.getFull_name());
                                                        unfollowed.setUsername(follower.getUsername());
                                                        unfollowed.setUnfollowDate(System.currentTimeMillis());
                                                        realm.copyToRealm(unfollowed);
                                                        follower.deleteFromRealm();
                                                    }
                                                });

                                                L.d("MyUnfollowersActivity if =  id = " + id);
                                                L.d("MyUnfollowersActivity delete from realm");
                                            }
                                        }
                                    } else {

                                        // First run: record every current follower as the
                                        // baseline.
                                        for (Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {
                                            JSONObject user = entry.getValue();
                                            MyLastFollowers myLastFollowersFirstTime = new MyLastFollowers();
                                            L.d("MyUnfollowersActivity write to realm new" + entry.getKey());
                                            setMyLastFollowers(myLastFollowersFirstTime, user);
                                        }

                                    }

                                    // Holds unfollowers from every run, not only this one, sorted
                                    // with the most recent unfollow first.
                                    myUnFollowers = realm.where(MyUnFollowers.class).findAll().sort("unfollowDate", Sort.DESCENDING);
                                    myUnfollowersAdapter = new MyUnfollowersAdapter(myUnFollowers, getActivity(), currentFollows);
                                    // The adapter is attached only when there is at least one
                                    // unfollower; otherwise the list stays without it and the
                                    // check below shows the empty message.
                                    if (myUnFollowers.size() > 0) {
                                        try {
                                            fragmentFollowLV.setAdapter(myUnfollowersAdapter);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    try {
                                        contentLoaded();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // A list with no rows switches to the "no unfollowers yet"
                                        // message.
                                        if(fragmentFollowLV.getCount() == 0) {
                                            L.d("emptyLL setted");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    contentLL.setVisibility(View.GONE);
                                                    emptyLL.setVisibility(View.VISIBLE);
                                                    emptyTitleTV.setText(R.string.follow_act_title);
                                                    emptyTV.setText(R.string.no_unfollowers_yet);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                    }

                    @Override
                    public void onStep(ArrayList<JSONObject> dataList) {

                    }

                    @Override
                    public void onStepMap(Map<String, JSONObject> dataMap) {
                        // Batches are merged here, and onSuccess reads the complete map.
                        currentFollowedBy.putAll(dataMap);
                        L.d("MyUnfollowersActivity size = " + currentFollowedBy.size());
                    }

                    @Override
                    public void onStepJson(ArrayList<JSONObject> dataList) {

                    }

                    @Override
                    public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

                    }

                    @Override
                    public void onProgress(double indexUser, double lengthUser) {

                        // Offsets this pass's index by where the follows pass stopped.
                        setProgress(UnfollowersFragment.this.indexUser + indexUser, lengthUser);
                    }

                    @Override
                    public void onError() {

                    }
                },
                userId,
                sum);
    }

    /**
     * Inside one transaction, fills the object from pk, profile_pic_url, username and full_name,
     * then copies it into Realm. If a key is missing, the exception is logged before the copy, so
     * nothing is stored for that user.
     */
    private void setMyLastFollowers(final MyLastFollowers myLastFollowersFirstTime, final JSONObject user) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    myLastFollowersFirstTime.setId(user.getLong("pk"));
                    myLastFollowersFirstTime.setProfile_picture(user.getString("profile_pic_url"));
                    myLastFollowersFirstTime.setUsername(user.getString("username"));
                    myLastFollowersFirstTime.setFull_name(user.getString("full_name"));
                    realm.copyToRealm(myLastFollowersFirstTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * First pass: collects the accounts the user follows and records its progress for the second
     * pass.
     */
    private void loadFollows() {

        iAnalyzeManager = new NewFollowesManager();

        iAnalyzeManager.runWithContext(getContext(), new OnAnalyticListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onStep(ArrayList<JSONObject> dataList) {

                    }

                    @Override
                    public void onStepMap(Map<String, JSONObject> dataMap) {
                        currentFollows.putAll(dataMap);
                        // Each call to this callback creates a new followers manager and starts
                        // the second pass.
                        loadFollowedBy();
                    }

                    @Override
                    public void onStepJson(ArrayList<JSONObject> dataList) {

                    }

                    @Override
                    public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

                    }

                    @Override
                    public void onProgress(double indexUser, double lengthUser) {
                        setProgress(indexUser, lengthUser);
                        // Saved so the followers pass can continue the progress from here.
                        UnfollowersFragment.this.indexUser = indexUser;
                    }

                    @Override
                    public void onError() {

                    }
                },
                userId,
                sum);
    }

    /**
     * Opens UserActivity for the tapped unfollower.
     */
    protected void setOnClickListenerUnfollowers() {
        fragmentFollowLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shifts the position past a header. For example, with a header, position 3
                // becomes item 2, and a tap on the header itself (0 → -1) is clamped to 0, opening
                // the first item.
                if(fragmentFollowLV.getHeaderViewsCount()> 0) {
                    position--;
                }

                if(position == -1) {
                    position = 0;
                }
                Intent intent = new Intent(getActivity(), UserActivity.class);

                // Both extras are sent as strings, so the numeric id is converted with string
                // concatenation.
                intent.putExtra("USER_ID", "" + myUnfollowersAdapter.getItem(position).getId());
                intent.putExtra("USER_NAME", "" + myUnfollowersAdapter.getItem(position).getUsername());

                startActivity(intent);
            }
        });
    }
}
