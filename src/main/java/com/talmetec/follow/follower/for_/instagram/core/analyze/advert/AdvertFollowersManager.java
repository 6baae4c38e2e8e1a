/*
 * Charges coins for ids that have dropped out of a follow list. addFollow records ids in a local
 * Realm table of AdvertFollows. checkFollows then runs NewFollowesManager for the user's own id
 * and gathers the ids it reports through onStepMap into currentFollows. On success,
 * checkIsInFollowTable deletes each stored row whose id is missing from that map and asks the
 * server to deduct five coins per deleted row, then shows a dialog and notifies OnCoinsDeleted.
 * The Realm opened in the constructor is closed at the end of that check, or by closeRealm, so
 * table calls must come first.
 */
package com.talmetec.follow.follower.for_.instagram.core.analyze.advert;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowesManager;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.model.AdvertFollows;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdvertFollowersManager {

    private IAnalyzeManager iAnalyzeManager;
    private Activity activity;
    private Realm realm;
    /**
     * Passed unchanged to runWithContext as its count argument.
     */
    private int followsCount;

    /**
     * Keys are decimal id strings, filled across every onStepMap step and compared against the
     * stored long ids.
     */
    private HashMap<String, JSONObject> currentFollows = new HashMap<>();
    /**
     * First counts the rows deleted, then is overwritten with the coin amount that the async
     * success callback reads.
     */
    private int countDeleted = 0;

    public AdvertFollowersManager(Activity activity, int followsCount) {
        this.activity = activity;
        this.followsCount = followsCount;
        // A default Realm instance is confined to the thread that opened it, so this manager must
        // be used on the thread that built it.
        realm = Realm.getDefaultInstance();
    }

    /**
     * The id must be a decimal long; Long.parseLong throws NumberFormatException for anything
     * else, and no row is added.
     */
    public void addFollow(final String id) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                L.d("currentFollows add follow = " + id);
                AdvertFollows advertFollows = new AdvertFollows();
                advertFollows.setId(Long.parseLong(id));
                realm.copyToRealm(advertFollows);
            }
        });
    }

    /**
     * After this, addFollow, clearFollowTable and the check cannot use the Realm.
     */
    public void closeRealm() {
        try {
            if (realm != null) realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearFollowTable() {
        try {
            RealmResults<AdvertFollows> advertFollowses = realm.where(AdvertFollows.class).findAll();
            advertFollowses.deleteAllFromRealm();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkIsInFollowTable(final OnCoinsDeleted onCoinsDeleted) {

        try {
            RealmResults<AdvertFollows> advertFollowses = realm.where(AdvertFollows.class).findAll();
            L.d("currentFollows.keySet() size = " + advertFollowses.size());
            // Example: stored ids 1, 2 and 3 with currentFollows keys "1" and "3" delete only row
            // 2, leaving countDeleted at 1.
            for (final AdvertFollows ad : advertFollowses) {
                L.d("deleteFromRealm ad.getId() 1 = " + ad.getId());
                // The long is turned into a string because the map keys are strings.
                if (!currentFollows.keySet().contains("" + ad.getId())) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            L.d("deleteFromRealm ad.getId() 2 = " + ad.getId());
                            ad.deleteFromRealm();
                            countDeleted++;
                        }
                    });
                }
            }
            L.d("requestPostAdvert countDeleted = " + countDeleted);
            if (countDeleted > 0) {
                // Five coins per deleted row, so in the example above 1 row becomes 5 coins.
                countDeleted = countDeleted * 5;
                // When the user is relogined, the rows are still deleted but no coins are
                // deducted, no dialog is shown and no callback is made.
                if (!AppPreferences.isRelogined(activity)) {
                    DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.deleteCoins(activity, countDeleted), "deleteCoins", new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            L.d("deleteCoins jsonObject = " + jsonObject);
                            // Reads the field when the reply arrives, not the value at the moment
                            // of the request.
                            showDialogDeletedCoins(countDeleted);
                            if (onCoinsDeleted != null) {
                                onCoinsDeleted.coinsDeleted(countDeleted);
                            }
                        }

                        // On failure the rows stay deleted and the caller is not told.
                        @Override
                        public void failure() {

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when nothing was deleted, which ends this manager's use of the Realm; the
        // success callback above does not touch it.
        try {
            if (realm != null) realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are swallowed, so a dialog that cannot be shown, for instance on a finished
     * activity, is skipped silently.
     */
    private void showDialogDeletedCoins(int coinsDeleted) {
        try {
            new MaterialDialog.Builder(activity)
                    .title(R.string.тotification)
                    .content(activity.getString(R.string.for_unfollowers_deleted_coins) + coinsDeleted)
                    .positiveText(R.string.ok)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call creates a new NewFollowesManager. Because onError does nothing, a failed run never
     * reaches the check and leaves the Realm open until closeRealm is called.
     */
    public void checkFollows(final OnCoinsDeleted onCoinsDeleted) {
        iAnalyzeManager = new NewFollowesManager();
        iAnalyzeManager.runWithContext(activity, new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                // Runs only after every step has fed currentFollows, so the comparison sees the
                // complete list.
                checkIsInFollowTable(onCoinsDeleted);
            }

            @Override
            public void onStep(ArrayList<JSONObject> result) {
            }

            @Override
            public void onStepMap(Map<String, JSONObject> ids) {
                currentFollows.putAll(ids);
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> user) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> photos) {

            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {

            }

            @Override
            public void onError() {

            }
        }, AppPreferences.getMyId(activity), followsCount);
    }

    public interface OnCoinsDeleted {
        void coinsDeleted(int count);
    }


}
