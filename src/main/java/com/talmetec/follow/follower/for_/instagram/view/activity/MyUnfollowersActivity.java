/*
 * Finds accounts that stopped following the user by comparing the current followers with the set
 * stored in Realm on an earlier run. Loading runs in two chained phases. loadFollows fills
 * currentFollows, and its map step starts loadFollowedBy, which fills currentFollowedBy. On
 * success that second phase opens Realm, updates the stored followers and moves the missing ones
 * into MyUnFollowers, which are then shown newest first. Progress carries across both phases
 * through indexUser, and the Realm instance opened in the second phase is closed in onDestroy.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowedByManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowesManager;
import com.talmetec.follow.follower.for_.instagram.model.MyLastFollowers;
import com.talmetec.follow.follower.for_.instagram.model.MyUnFollowers;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseListUserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.MyUnfollowersAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUnfollowersActivity extends BaseListUserActivity {

    private String userId;
    /**
     * The work limit passed to both managers: the stored follower and followed counts added
     * together and capped at 2000.
     */
    private int sum;
    private Realm realm;
    private RealmResults<MyUnFollowers> myUnFollowers;
    private MyUnfollowersAdapter myUnfollowersAdapter;
    /**
     * Current followers keyed by the string form of each user's pk; the unfollower check looks ids
     * up by that string.
     */
    private Map<String, JSONObject> currentFollowedBy = new HashMap();
    /**
     * Accounts the user follows, from the first phase; handed to the unfollowers adapter.
     */
    private Map<String, JSONObject> currentFollows = new HashMap<>();
    /**
     * The last progress index of the first phase, added to the second phase's index so the bar
     * doesn't restart.
     */
    private double indexUser = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("user_id");
        sum = AppPreferences.Settings.getFollowersCount(getApplicationContext()) + AppPreferences.Settings.getFollowedCount(getApplicationContext());
        // For example, 1500 followers and 900 followed give 2400, which is capped to 2000.
        if (sum > 2000) sum = 2000;

        loadFollows();

        TextView emptyText = (TextView) this.findViewById(R.id.emptyTitleTV);
        emptyText.setText(R.string.follow_act_title);
        TextView emptyTextDesc = (TextView) this.findViewById(R.id.emptyTV);
        emptyTextDesc.setText(R.string.no_unfollowers_yet);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // realm is opened only in loadFollowedBy's onSuccess, so it is null if that never ran.
            if (realm != null) {
                realm.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadFollowedBy() {
        iAnalyzeManager = new NewFollowedByManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                L.d("MyUnfollowersActivity start ");


                // Opened on this callback's thread and held in the field until onDestroy;
                // setMyLastFollowers needs it to be set.
                realm = Realm.getDefaultInstance();

                RealmResults<MyLastFollowers> myLastFollowers
                        = realm.where(MyLastFollowers.class)
                        .findAll();

                // An empty store means a first run. The else branch then only records a baseline
                // and reports no unfollowers, since there is nothing to compare against.
                if (myLastFollowers.size() > 0) {
                    for (Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {
                        System.out.println("Key = " + entry.getKey() +
                                ", Value = " + entry.getValue());
                        final JSONObject user = entry.getValue();
                        try {
                            // A local numeric pk that hides the field userId. A current follower
                            // not yet stored under this id is added, so a later run can detect if
                            // they leave.
                            final long userId = user.getLong("pk");

                            RealmResults<MyLastFollowers> myLastFollowersSet
                                    = realm.where(MyLastFollowers.class)
                                    .equalTo("instaId", userId)
                                    .findAll();

                            if (myLastFollowersSet.size() == 0) {
                                L.d("MyUnfollowersActivity write to realm id = " + entry.getKey());

                                final MyLastFollowers myLastFollowersAdd = new MyLastFollowers();
                                setMyLastFollowers(myLastFollowersAdd, user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // From the end: a deleted follower leaves the live results, and the rows not
                    // yet read keep their places.
                    for (int j = myLastFollowers.size() - 1; j >= 0; j--) {
                        final MyLastFollowers follower = myLastFollowers.get(j);
                        final long id = follower.getId();
                        // A stored follower whose id isn't among the current keys has unfollowed.
                        // For example, stored id 42 with no key "42" in currentFollowedBy.
                        if (!currentFollowedBy.keySet().contains("" + follower.getId())) {
                            // In one transaction, the follower is copied into MyUnFollowers
                            // stamped with the current time and the stored row is deleted, so the
                            // same departure isn't recorded again on the next run.
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    MyUnFollowers myUnFollowers = new MyUnFollowers();
                                    myUnFollowers.setId(id);
                                    myUnFollowers.setProfile_picture(follower.getProfile_picture());
                                    myUnFollowers.setFull_name(follower.getFull_name());
                                    myUnFollowers.setUsername(follower.getUsername());
                                    myUnFollowers.setUnfollowDate(System.currentTimeMillis());
                                    realm.copyToRealm(myUnFollowers);
                                    follower.deleteFromRealm();
                                }
                            });
                            L.d("MyUnfollowersActivity if =  id = " + id);
                            L.d("MyUnfollowersActivity delete from realm");

                        }
                    }

                } else {
                    for (Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {
                        final JSONObject user = entry.getValue();
                        MyLastFollowers myLastFollowersFirstTime = new MyLastFollowers();
                        L.d("MyUnfollowersActivity write to realm new" + entry.getKey());
                        setMyLastFollowers(myLastFollowersFirstTime, user);
                    }
                }


                // Sorted by unfollowDate descending so the newest unfollowers come first. The
                // adapter is attached only when there is at least one; otherwise the empty-state
                // texts set in onCreate remain.
                myUnFollowers = realm.where(MyUnFollowers.class)
                        .findAll()
                        .sort("unfollowDate", Sort.DESCENDING);
                if (myUnFollowers.size() > 0) {
                    myUnfollowersAdapter = new MyUnfollowersAdapter(myUnFollowers, getActivity(), currentFollows);
                    friendsLV.setAdapter(myUnfollowersAdapter);
                }
                L.d("MyUnfollowersActivity myUnFollowers " + myUnFollowers.size());
                contentLoaded();
            }


            @Override
            public void onStep(ArrayList<JSONObject> followedByUsersList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> followedByUsersList) {
                // Merges each batch; the success handler then reads the merged map.
                currentFollowedBy.putAll(followedByUsersList);
                L.d("MyUnfollowersActivity size = " + currentFollowedBy.size());

            }

            @Override
            public void onStepJson(ArrayList<JSONObject> followsList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> photoList) {

            }


            @Override
            public void onProgress(double index, double size) {
                // Offsets by the first phase's last index; for example, 800 plus 150 shows 950
                // against size.
                setProgress(indexUser + index, size);
            }


            @Override
            public void onError() {

            }
        }, userId, sum);
    }

    /**
     * Fills the given object from the JSON fields pk, profile_pic_url, username and full_name and
     * copies it into Realm in its own transaction. If any field is missing, the JSONException
     * skips copyToRealm, so nothing is stored. Must be called after realm is opened.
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


    private void loadFollows() {
        iAnalyzeManager = new NewFollowesManager();
        iAnalyzeManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {

            }


            @Override
            public void onStep(ArrayList<JSONObject> followedByUsersList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> followedByUsersList) {
                // The followed-by phase starts only here, after the follows map arrives, so
                // currentFollows is filled before the adapter gets it; this phase's onSuccess does
                // nothing.
                currentFollows.putAll(followedByUsersList);
                loadFollowedBy();
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> followsList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> photoList) {

            }


            @Override
            public void onProgress(double index, double size) {
                setProgress(index, size);
                // Remembered so the second phase's progress continues from here.
                indexUser = index;
            }


            @Override
            public void onError() {

            }
        }, userId, sum);
    }
}
