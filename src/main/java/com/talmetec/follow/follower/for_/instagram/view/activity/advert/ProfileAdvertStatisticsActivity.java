/*
 * Shows a profile statistics screen with a coin balance in the toolbar, a profile picture image,
 * and three graphs of followers, likes and comments built from the AdvertStatistics rows in the
 * default Realm. onCreate first wires the views. It then starts the coin and profile requests,
 * which hand their results to listener callbacks that write straight into the toolbar and the
 * image view. Finally it draws the graphs at once, or, when history parsing is off in preferences,
 * first asks the user to turn it on. If the user cancels, the graphs are never configured.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.advert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.services.CheckChangeStatusService;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoLoader;
import com.talmetec.follow.follower.for_.instagram.utils.advert.AdvertCommentsController;
import com.talmetec.follow.follower.for_.instagram.utils.advert.AdvertFollowersController;
import com.talmetec.follow.follower.for_.instagram.utils.advert.AdvertLikesController;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.utils.view.StatisticsGraphicView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.virgo.VirgoX;

import io.realm.Realm;
import io.realm.RealmResults;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAdvertStatisticsActivity extends BaseActivity {

    /**
     * Target for the profile picture fetched in getUserInfo; it keeps its layout content if the
     * request, the JSON parsing or the image load fails.
     */
    private ImageView bluredIV;
    private CoinsToolbarView coinsToolbarView;
    /**
     * The three graphs receive the same Realm results in showGraphic and differ only in icon,
     * label and controller; they stay unconfigured until showGraphic runs.
     */
    private StatisticsGraphicView followersGraphic;
    private StatisticsGraphicView likesGraphic;
    private StatisticsGraphicView commentsGraphic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_advert_statistics);
        VirgoX.loadAndshow(this, "las_activity_ProfileAdvertStatistics");

        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        bluredIV = (ImageView) findViewById(R.id.bluredIV);

        // coinsToolbarView is assigned just above because the coin callback writes into it.
        getCoins();
        followersGraphic = (StatisticsGraphicView) findViewById(R.id.followerGraphic);
        likesGraphic = (StatisticsGraphicView) findViewById(R.id.likesGraphic);
        commentsGraphic = (StatisticsGraphicView) findViewById(R.id.commentsGraphic);

        // The toolbar lives inside CoinsToolbarView, so it must be fetched from it before
        // setSupportActionBar and enableHomeUpBack.
        Toolbar toolbar = coinsToolbarView.getToolbar();
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        coinsToolbarView.setTitle(getResources().getString(R.string.profile_statistics));

        getUserInfo();

        // Runs last so that all three graph views are already bound when showGraphic may use them.
        checkParseAndAddFavorite();
    }

    /**
     * Draws the graphs directly when history parsing is enabled. Otherwise it shows a dialog whose
     * OK button enables parsing, starts CheckChangeStatusService and draws the graphs. Cancel only
     * closes the dialog, so the preference stays off and the dialog appears again the next time
     * this activity is created.
     */
    private void checkParseAndAddFavorite() {
        if(!AppPreferences.Settings.isHistoryParseEnable(getApplicationContext())) {

            // Inflated with a null parent because the dialog, not a view group, hosts this
            // content.
            final View content = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_notice_favorite, null);

            final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setView(content);
            mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppPreferences.Settings.setHistoryParseEnable(getActivity(), true);
                    // The service starts right after the flag is saved; showGraphic then reads
                    // whatever rows are already stored, which may be none.
                    getActivity().startService(new Intent(getActivity(), CheckChangeStatusService.class));
                    showGraphic();
                    mMaterialDialog.dismiss();
                }
            });
            mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMaterialDialog.dismiss();
                }
            });

            mMaterialDialog.show();
        } else {
            showGraphic();
        }
    }

    /**
     * Reads every AdvertStatistics row and, only when at least one exists, passes the whole result
     * set to each graph. Each label's plural form is picked from the last row's count, passing
     * declension the count plus the forms for 1, 2 and 5. With zero rows nothing is set and the
     * graphs stay as laid out.
     */
    private void showGraphic() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<AdvertStatistics> realmResults = realm.where(AdvertStatistics.class).findAll();
        if (realmResults.size() > 0) {
            L.d("realmResults.size() = " + realmResults.size());

            //set followers graphic relative params
            String followersDeclence = DeclensionManager.declension(
                    realmResults.get(realmResults.size() - 1).getFollowersCount(),
                    getString(R.string.followers_count_1),
                    getString(R.string.followers_count_2),
                    getString(R.string.followers_count_5));

            String likesDeclence = DeclensionManager.declension(
                    realmResults.get(realmResults.size() - 1).getLikesCount(),
                    getString(R.string.likes_count_1),
                    getString(R.string.likes_count_2),
                    getString(R.string.likes_count_5));

            String commentsDeclence = DeclensionManager.declension(
                    realmResults.get(realmResults.size() - 1).getCommentsCount(),
                    getString(R.string.comment_count_1),
                    getString(R.string.comment_count_2),
                    getString(R.string.comment_count_5));

            followersGraphic.setParams(
                    realmResults,
                    ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_people_black_24dp),
                    followersDeclence,
                    new AdvertFollowersController()
            );

            likesGraphic.setParams(
                    realmResults,
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp),
                    likesDeclence,
                    new AdvertLikesController()
            );

            commentsGraphic.setParams(
                    realmResults,
                    ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_comment_black_24dp),
                    commentsDeclence,
                    new AdvertCommentsController()
            );
        }
    }

    /**
     * Looks up the profile for the user name stored in preferences and loads user.profile_pic_url
     * into bluredIV. A response lacking the user object or the URL raises JSONException, which is
     * only printed. The failure and Picasso callbacks do nothing, so any error just leaves the
     * image unchanged.
     */
    private void getUserInfo() {
        final InstagramApi.OnInstaListener onInstaListener = new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject o) {
                try {
                    JSONObject objectUser = o.getJSONObject("user");
                    final String profile_picture = objectUser.getString("profile_pic_url");
                    PicassoLoader.load(getApplicationContext(), profile_picture, bluredIV, new PicassoLoader.OnSuccess() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void failure() {
            }
        };
        InstagramPrivateApi.getUserInfo(onInstaListener, AppPreferences.getUserName(getApplicationContext()));
    }

    /**
     * Requests the balance only while AppPreferences.isChecked is true, and on success writes
     * count_coins into the toolbar. If the flag is false, the request fails or count_coins is
     * missing, the toolbar keeps whatever it already shows.
     */
    private void getCoins() {
        if (AppPreferences.isChecked(getApplicationContext())) {
            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()),
                    "getMyCoins", new DigitalOceanApi.OnServerListener() {

                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                coinsToolbarView.setCoinsCountTV(jsonObject.getInt("count_coins"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {

                        }
                    });
        }
    }
}
