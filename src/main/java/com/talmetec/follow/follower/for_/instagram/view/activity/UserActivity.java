/*
 * Shows one user's profile screen: it loads the user by name from the remote API, fills the header
 * views and counters, and offers links to follower, follow, like, comment, location, tag and
 * gallery screens. setData fetches the profile into userData and swaps userId for the returned pk,
 * then a second request decides whether a private profile is hidden and what the subscribe button
 * shows. Favorites are stored in the default Realm opened in onCreate and closed in onDestroy.
 * Adding a favorite saves a Favorite row and then fills its media and follow lists from async
 * callbacks. The registration-date dialog runs a DateManager and reports its progress as a
 * percentage.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.analyze.date.DateManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.core.services.CheckChangeStatusService;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.Follow;
import com.talmetec.follow.follower.for_.instagram.model.Media;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.squareup.picasso.Picasso;
import com.virgo.VirgoX;

import io.realm.Realm;
import io.realm.RealmList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects USER_NAME in the launching intent, since the profile lookup in setData is done by name.
 * USER_ID is read too, but it is replaced by the server's pk once the profile arrives.
 */
public class UserActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; other screens are started with the literal "USER_ID"
     * string, which has the same value.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    /**
     * Starts as the intent extra, then is overwritten with the profile's "pk" in setData.
     * checkIsFavorite and historyClick pass it to Long.parseLong, so it must hold digits there or
     * a NumberFormatException is thrown.
     */
    private String userId;
    private TextView usernameTV;
    private TextView idTV;
    private LinearLayout statusLL;
    private ImageView avatarIV;
    private LinearLayout adPubNativeView;
    private Button dateRegistrationBtn;
    private TextView dateRegistrationTV;
    private TextView progressTV;
    private TextView statusTV;
    /**
     * media, followed_by and follows stay null until setData parses the profile, and are then
     * passed as extras to the analysis screens.
     */
    private Integer media;
    private TextView mediaTV;
    private Integer followed_by;
    private TextView followed_byTV;
    private LinearLayout followedLL;
    private LinearLayout followsLL;
    private Integer follows;
    private TextView followsTV;
    private LinearLayout websiteLL;
    private TextView websiteTV;
    private LinearLayout mediaLL;
    /**
     * favorite is the Realm row for this user, or null; isFavorite is re-derived from it by every
     * Realm query in checkIsFavorite and historyClick.
     */
    private Favorite favorite;
    private boolean isFavorite = false;
    private Realm realm;
    private Button favoriteStateBTN;
    private Button subscribeBTN;
    /**
     * True when the last follow status was "follows" or "requested", as set by
     * updateStateSubscribeBTN.
     */
    private Boolean isSubscribe = false;
    private LinearLayout fullContentLL;
    private LinearLayout userHideLL;
    /**
     * The "user" object of the profile response; null until the first getUserInfo success, and
     * read again later by addFavorite and the gallery click checks.
     */
    private JSONObject userData;
    /**
     * Set only when the viewer does not follow a private account that is not their own; the full
     * content is then hidden.
     */
    private boolean isPrivateUser = false;
    private Button favoriteBTN;

    private LinearLayout likesLL;
    private LinearLayout aboutFriendsLL;
    private LinearLayout commentsLL;
    private LinearLayout historyLL;
    private Button locationBtn;
    private LinearLayout locationsLL;
    private Button tagsBtn;
    private LinearLayout tagsLL;
    /**
     * Holds the most recently opened likes, friends or comments dialog; each show*Dialog call
     * replaces it, and its cancel button dismisses whatever the field holds at that moment.
     */
    private MaterialDialog mMaterialDialog;
    private Button mutualLikesBtn ;
    private Button outLikesBtn;
    private Button inLikesBtn;
    private Button outCommentsBtn ;
    private Button inCommentsBtn;
    private Button overallWithMeBtn;
    private Button friendBtn;
    /**
     * Name from the launching intent, used as the lookup key for getUserInfo.
     */
    private String userName;

    /**
     * The order matters: views must be found in init before listeners are attached and before
     * setData's callback writes into them, and the Realm must be open before any favorite query
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_user_new_design);
        VirgoX.loadAndshow(this, "las_activity_user");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Opened here and closed in onDestroy; favorite rows read from it are only usable while it
        // stays open.
        realm = Realm.getDefaultInstance();
        enableHomeUpBack();

        userId = getIntent().getStringExtra(USER_ID);
        userName = getIntent().getStringExtra(USER_NAME);
        // init only looks up views; setData starts the network load, and its callback later fills
        // those views.
        init();
        setupClickListeners();
        setData();
        initDialogListener();
        BannerGG.initAd(this);
    }


    /**
     * Each of the four section rows opens its own flow: the likes, friends and comments dialogs,
     * or the history screen when the user is a favorite.
     */
    private void initDialogListener() {
        likesLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLikesDialog();
            }
        });

        aboutFriendsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFriendsDialog();
            }
        });

        commentsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommentsDialog();
            }
        });

        historyLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                historyClick();
            }
        });
    }

    /**
     * Builds a new dialog each time; the mutual, outgoing and incoming likes buttons exist only
     * inside the inflated view, so their listeners are attached here before show.
     */
    private void showLikesDialog() {

        View view = getLayoutInflater().inflate(R.layout.layout_likes_dialog, null);
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(view);
        // Dismisses through the field, so it closes the dialog opened last.
        mMaterialDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mutualLikesBtn  = (Button) view.findViewById(R.id.mutualLikesBtn);
        outLikesBtn= (Button) view.findViewById(R.id.outLikesBtn);
        inLikesBtn= (Button) view.findViewById(R.id.inLikesBtn);
        onClickMutualLikes();
        onClickOutLikes();
        onClickInLikes();
        mMaterialDialog.show();
    }

    /**
     * Only overallWithMeBtn receives a listener here; friendBtn is looked up from the inflated
     * view.
     */
    private void showFriendsDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_friends_dialog, null);
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(view);
        mMaterialDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        overallWithMeBtn = (Button) view.findViewById(R.id.overallWithMeBtn);
        friendBtn = (Button) view.findViewById(R.id.friendBtn);
        onClickOverallWithMe();
        mMaterialDialog.show();

    }

    /**
     * Same pattern as showLikesDialog, with outgoing and incoming comment buttons.
     */
    private void showCommentsDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_comments_dialog, null);
        mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(view);
        mMaterialDialog.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        outCommentsBtn  = (Button) view.findViewById(R.id.outCommentsBtn);
        inCommentsBtn  = (Button) view.findViewById(R.id.inCommentsBtn);
        onClickOutComments();
        onClickInComments();
        mMaterialDialog.show();
    }

    /**
     * Website and status rows start hidden; setData reveals the status row only when the biography
     * is non-empty.
     */
    private void init() {
        mediaLL = (LinearLayout) findViewById(R.id.mediaLL);
        dateRegistrationBtn = (Button) findViewById(R.id.dateRegistrationBtn);
        avatarIV = (ImageView) findViewById(R.id.avatarIV);
        idTV = (TextView) findViewById(R.id.idTV);
        usernameTV = (TextView) findViewById(R.id.usernameTV);
        mediaTV = (TextView) findViewById(R.id.mediaTV);
        followed_byTV = (TextView) findViewById(R.id.followed_byTV);
        followsTV = (TextView) findViewById(R.id.followsTV);
        followsLL = (LinearLayout) findViewById(R.id.followsLL);
        followedLL = (LinearLayout) findViewById(R.id.followed_byLL);
        websiteTV = (TextView) findViewById(R.id.websiteTV);
        statusTV = (TextView) findViewById(R.id.statusTV);
        websiteLL = (LinearLayout) findViewById(R.id.websiteLL);
        statusLL = (LinearLayout) findViewById(R.id.statusLL);
        favoriteBTN = (Button) findViewById(R.id.favoriteBTN);
        websiteLL.setVisibility(View.GONE);
        statusLL.setVisibility(View.GONE);
        subscribeBTN = (Button) findViewById(R.id.subscribeBTN);
        fullContentLL = (LinearLayout) findViewById(R.id.fullContentLL);
        userHideLL = (LinearLayout) findViewById(R.id.userHideLL);
        likesLL = (LinearLayout) findViewById(R.id.likesLL);
        commentsLL = (LinearLayout) findViewById(R.id.commentsLL);
        aboutFriendsLL = (LinearLayout) findViewById(R.id.aboutFriendsLL);
        historyLL = (LinearLayout) findViewById(R.id.historyLL);
        locationsLL = (LinearLayout) findViewById(R.id.locationsLL);
        tagsLL = (LinearLayout) findViewById(R.id.tagsLL);
        favoriteStateBTN = (Button) findViewById(R.id.favoriteStateBTN);
    }

    /**
     * The avatar and media row both open the gallery, the subscribe button sends a follow request,
     * and the favorite button toggles storage. The remaining rows are wired by the helper calls at
     * the end.
     */
    private void setupClickListeners() {
        avatarIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Gallery opens only when userData has a non-null, non-zero media_count; for
                    // example, media_count 0 returns before the intent is built.
                    if (userData.isNull("media_count")) return;
                    if (userData.getInt("media_count") == 0) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("USER_ID", userId);
                startActivity(intent);
            }
        });

        mediaLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (userData.isNull("media_count")) return;
                    if (userData.getInt("media_count") == 0) return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(getActivity(), GalleryActivity.class);
                intent.putExtra("USER_ID", userId);
                startActivity(intent);
            }
        });

        // Both branches send the same request; the JSON reply is passed to
        // updateStateSubscribeBTN, which sets the label and isSubscribe from its outgoing_status.
        subscribeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSubscribe) {
                    InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            updateStateSubscribeBTN(jsonObject);
                        }

                        @Override
                        public void failure() {
                            L.d("failure");
                        }
                    }, userId);
                } else {
                    InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            updateStateSubscribeBTN(jsonObject);
                        }

                        @Override
                        public void failure() {
                            L.d("failure");
                        }
                    }, userId);
                }

            }
        });

        // One listener decides by isFavorite: true removes the stored row, false goes through the
        // history-parse check before adding.
        View.OnClickListener favoriteClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFavorite) {
                    removeFavorite();
                } else {
                    checkParseAndAddFavorite();
                }
            }
        };
        favoriteStateBTN.setOnClickListener(favoriteClick);

        // These helpers attach listeners to views already found by init; setData may later clear
        // the followers, follows, media and avatar listeners for private profiles.
        onTouchFollowedBy();
        onTouchFollows();
        onDateClick();
        onClickTags();
        onClickLocation();
    }

    /**
     * Queries Realm again instead of trusting isFavorite, so the decision matches the stored rows
     * at click time.
     */
    private void historyClick() {
        favorite = realm.where(Favorite.class).equalTo("id", Long.parseLong(userId)).findFirst();
        isFavorite = favorite != null;
        if (isFavorite) {
            Intent intent = new Intent(getActivity(), HistoryActivity.class);
            intent.putExtra("USER_ID", userId);
            intent.putExtra("USER_NAME", usernameTV.getText().toString());
            startActivity(intent);
        } else {
            // Not a favorite yet: offers to add one, and OK chains into checkParseAndAddFavorite,
            // which may show a second dialog.
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_notice_favorite, null);
            final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setView(view);
            TextView descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
            descriptionTV.setText(R.string.user_act_favorite_dialog_title);
            mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkParseAndAddFavorite();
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
        }
    }

    /**
     * Deletes inside a Realm transaction, as Realm requires for writes, then checkIsFavorite
     * re-queries, which leaves favorite null and resets the button.
     */
    private void removeFavorite() {
        if (favorite != null) {
            realm.beginTransaction();
            favorite.deleteFromRealm();
            realm.commitTransaction();
        }
        checkIsFavorite();
    }

    /**
     * A favorite needs history parsing on: when the setting is off, the user must confirm before
     * it is switched on and the service started. Cancel leaves both the setting and the favorites
     * unchanged.
     */
    private void checkParseAndAddFavorite() {
        if (!AppPreferences.Settings.isHistoryParseEnable(getApplicationContext())) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_notice_favorite, null);
            final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
            mMaterialDialog.setView(view);
            mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.Settings.setHistoryParseEnable(getActivity(), true);
                    // Starts CheckChangeStatusService right after the setting is enabled, then
                    // stores the favorite.
                    getActivity().startService(new Intent(getActivity(), CheckChangeStatusService.class));
                    addFavorite();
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
            // Parsing already enabled, so the favorite is added with no prompt.
            addFavorite();
        }
    }

    /**
     * Builds a Favorite from userData with empty media and follow lists, saves it, then starts two
     * async loads that fill those lists. Any exception, such as a missing key, ends the method
     * without further steps.
     */
    private void addFavorite() {

        try {
            String url = userData.getString("profile_pic_url");
            String username = userData.getString("username");
            // The pk becomes the Favorite id, which is the same key that checkIsFavorite and
            // historyClick query by.
            Long id = userData.getLong("pk");
            String bio = null, website = null, name = null;
            if (!userData.isNull("biography"))
                bio = userData.getString("biography");
            if (!userData.isNull("external_lynx_url"))
                website = userData.getString("external_lynx_url");
            if (!userData.isNull("full_name"))
                name = userData.getString("full_name");
            int followed_by = userData.getInt("follower_count");
            // Nullable fields stay null when the JSON value is null; follower_count and
            // following_count are required and throw if absent.
            favorite = new Favorite(id, username, bio, website, url, name, new RealmList<Media>(), followed_by, new RealmList<Follow>());
            realm.beginTransaction();
            // copyToRealm returns the managed copy; reassigning favorite makes the later setMedia
            // and setFollows calls act on the stored row.
            favorite = realm.copyToRealm(favorite);
            realm.commitTransaction();
            // Final copy so the anonymous media listener can capture it.
            final Favorite finalFavorite = favorite;

            // Fetches the user's media by id; on success the JSON is handed to the Favorite, and
            // failure is ignored.
            InstagramPrivateApi.getMedia(new InstagramApi.OnInstaListener() {
                @Override
                public void success(JSONObject jsonObject) {
                    finalFavorite.setMedia(jsonObject);
                }

                @Override
                public void failure() {
                }
            }, id + "", null);
            // Size passed to the follows loader is following plus followers; for example, 120
            // following and 300 followers gives 420.
            loadFollows(favorite, userData.getInt("following_count") + followed_by);
            checkIsFavorite();
        } catch (Exception e) {
        }
    }

    /**
     * Runs a FollowsManager for the favorite's id and collects every map value delivered by
     * onStepMap into one list, which is stored on the Favorite when onSuccess fires.
     */
    private void loadFollows(final Favorite favorite, int size) {
        IAnalyzeManager myFollows = new FollowsManager();
        myFollows.runWithContext(getApplicationContext(), new OnAnalyticListener() {
            // Owned by this listener instance; it grows with each onStepMap call and is read once
            // in onSuccess.
            List<JSONObject> followList = new ArrayList<>();

            @Override
            public void onSuccess() {
                favorite.setFollows(followList);
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                // Only the values are kept; the map keys are dropped.
                for (final String key : dataMap.keySet()) {
                    followList.add(dataMap.get(key));
                }
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
            }

            @Override
            public void onProgress(double index, double length) {
            }

            @Override
            public void onError() {
            }
        }, favorite.getId() + "", size);
    }

    /**
     * Looks up the Favorite row by numeric userId and styles the favorite button: a filled green
     * background with the stop label when the row exists, a stroke background with the start label
     * when it does not.
     */
    private void checkIsFavorite() {
        // Long.parseLong needs userId to be numeric; setData calls this only after userId has been
        // replaced by the profile's pk.
        favorite = realm.where(Favorite.class).equalTo("id", Long.parseLong(userId)).findFirst();
        isFavorite = favorite != null;
        if (isFavorite) {
            setBackgroundInView(favoriteStateBTN, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_full_green));
            favoriteStateBTN.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
            favoriteStateBTN.setText(R.string.user_act_favorite_btn_stop);
        } else {
            setBackgroundInView(favoriteStateBTN, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_stroke));
            favoriteStateBTN.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            favoriteStateBTN.setText(R.string.user_act_favorite_btn_start);

        }
    }

    /**
     * Requests the profile by userName; the callback fills userData and the views, then makes a
     * second request for the follow relationship, which may hide a private profile. Failure of
     * either request leaves the screen as init left it.
     */
    private void setData() {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    // Any missing required key throws JSONException and skips the rest of this
                    // block, including the follow-status request.
                    userData = jsonObject.getJSONObject("user");
                    String url = userData.getString("profile_pic_url");
                    final String username = userData.getString("username");

                    // From here on userId is the server's pk, so every later request, query and
                    // extra uses it.
                    userId = userData.getString("pk");
                    L.d("user id = " + userId);
                    // Needs the numeric userId just set, which is why it runs after that
                    // assignment.
                    checkIsFavorite();
                    String bio = "", website = null, name = null;
                    if (!userData.isNull("biography"))
                        bio = userData.getString("biography");
                    if (!userData.isNull("full_name")) {
                        name = userData.getString("full_name");
                    }
                    // Title falls back to the username when full_name is null or empty.
                    if (name == null || name.isEmpty()) {
                        setTitle(username);
                    } else {
                        setTitle(name);
                    }
                    usernameTV.setText(username);
                    idTV.setText(userId);
                    // bio starts as an empty string rather than null, so isEmpty is safe and the
                    // status row stays hidden for an empty biography.
                    if (!bio.isEmpty()) {
                        statusTV.setText(bio);
                        statusLL.setVisibility(View.VISIBLE);
                    }
                    if (!userData.isNull("external_lynx_url")) {
                        website = userData.getString("external_lynx_url");
                    }
                    // getInt throws on a missing count, which skips the image load and the follow
                    // request below.
                    media = userData.getInt("media_count");
                    followed_by = userData.getInt("follower_count");
                    follows = userData.getInt("following_count");
                    mediaTV.setText("" + media);
                    followed_byTV.setText("" + followed_by);
                    followsTV.setText("" + follows);

                    // Loads the avatar into the ImageView, showing a placeholder until the image
                    // arrives, and fits and center-crops it to the view's size.
                    Picasso.with(getApplicationContext())
                            .load(url)
                            .placeholder(R.drawable.ic_account_box_56dp)
                            .fit().centerCrop()
                            .into(avatarIV);

                    // Asks for the viewer's relationship to this user; the reply drives both the
                    // privacy check and the subscribe button.
                    InstagramApi.requestIsFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            try {
                                L.d("userActivity json = " + jsonObject);
                                JSONObject dataJO = jsonObject.getJSONObject("data");
                                String statusUser = dataJO.getString("outgoing_status");
                                // Hides content only when all three hold: not followed, the
                                // account is private, and it is not the viewer's own id. A private
                                // account the viewer follows stays visible.
                                if (!statusUser.equals("follows") && dataJO.getBoolean("target_user_is_private") && !userId.equals(AppPreferences.getMyId(getApplicationContext()))) {
                                    isPrivateUser = true;
                                    fullContentLL.setVisibility(View.GONE);
                                    userHideLL.setVisibility(View.VISIBLE);
                                    // Removing these listeners stops navigation into lists that a
                                    // hidden private profile cannot show.
                                    followedLL.setOnClickListener(null);
                                    followsLL.setOnClickListener(null);
                                    mediaLL.setOnClickListener(null);
                                    avatarIV.setOnClickListener(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs even when the privacy check threw, so the subscribe button
                            // still reflects the reply when it can be parsed.
                            updateStateSubscribeBTN(jsonObject);

                        }

                        @Override
                        public void failure() {

                        }
                    }, getApplicationContext(), userId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        }, userName);
    }

    /**
     * Reads data.outgoing_status: "follows" and "requested" both set isSubscribe true with
     * different labels, and any other status sets it false. A null reply or a JSON error leaves
     * the button as it was.
     */
    private void updateStateSubscribeBTN(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                JSONObject dataJO = jsonObject.getJSONObject("data");
                String status = dataJO.getString("outgoing_status");
                if (status.equals("follows")) {
                    isSubscribe = true;
                    setBackgroundInView(subscribeBTN, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_full_green));
                    subscribeBTN.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    subscribeBTN.setText(R.string.user_act_subs_btn_success);

                } else if (status.equals("requested")) {
                    isSubscribe = true;
                    setBackgroundInView(subscribeBTN, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_full_green));
                    subscribeBTN.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    subscribeBTN.setText(R.string.user_act_subs_btn_request_send);
                } else {
                    // Any status other than the two above, including an empty one, shows the plain
                    // subscribe style.
                    isSubscribe = false;
                    setBackgroundInView(subscribeBTN, ContextCompat.getDrawable(getApplicationContext(), R.drawable.button_stroke));
                    subscribeBTN.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    subscribeBTN.setText(R.string.user_act_subs_btn_subs);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens FriendsActivity with the id and both counters.
     */
    public void onFriendBtnClick(View view) {
        Intent intent = new Intent(this, FriendsActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("user_followed_by", followed_by);
        intent.putExtra("user_follows", follows);
        startActivity(intent);
    }

    /**
     * Passes the follower count along with the id, so the next screen receives the counter loaded
     * in setData.
     */
    public void onTouchFollowedBy() {
        followedLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, FollowedByActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_followed_by", followed_by);
                startActivity(intent);
            }

        });
    }

    /**
     * Same as onTouchFollowedBy, but for the accounts this user follows.
     */
    public void onTouchFollows() {
        followsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, FollowActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_follows", follows);
                startActivity(intent);

            }

        });
    }

    /**
     * Attached only while the friends dialog builds its buttons, since the button lives in that
     * dialog's view.
     */
    public void onClickOverallWithMe() {
        overallWithMeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, OverallWithMeActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_follows", follows);
                intent.putExtra("user_followed_by", followed_by);
                startActivity(intent);

            }

        });
    }

    /**
     * Closing the Realm here pairs with getDefaultInstance in onCreate; the favorite row cannot be
     * used after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    /**
     * Outgoing likes first asks for an analysis mode in dialogLikes instead of opening a screen
     * directly.
     */
    public void onClickOutLikes() {
        outLikesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLikes();
            }
        });
    }

    public void onClickOutComments() {
        outCommentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogComments();
            }
        });
    }

    /**
     * Incoming likes open InLikesActivity right away with the id and media count.
     */
    public void onClickInLikes() {
        inLikesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, InLikesActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("media_count", media);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows a two-item mode picker; the chosen index, 0 for fast or 1 for slow, is sent as "flag"
     * to InCommentsActivity.
     */
    public void onClickInComments() {
        inCommentsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new  AlertDialog.Builder(UserActivity.this);
                builder.setTitle(getString(R.string.user_act_comments_title));
                builder.setCancelable(true);
                // The item order fixes the flag values: the index of the tapped item is passed
                // unchanged.
                String[] search = { getString(R.string.user_act_comments_fast_anal), getString(R.string.user_act_comments_slow_anal) };
                builder.setItems(search, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Intent intent = new Intent(UserActivity.this, InCommentsActivity.class);
                        intent.putExtra("user_id", userId);
                        intent.putExtra("media_count", media);
                        intent.putExtra("flag", item);
                        startActivity(intent);
                    }});
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Passes follows and media counts, since mutual likes use both.
     */
    public void onClickMutualLikes() {
        mutualLikesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, MutualLikesActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_follows", follows);
                intent.putExtra("media_count", media);
                startActivity(intent);
            }
        });
    }

    /**
     * Location and tag screens both take the id and media count.
     */
    public void onClickLocation() {
        locationsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, LocationActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("media_count", media);
                startActivity(intent);
            }
        });
    }

    public void onClickTags() {
        tagsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserActivity.this, TagsActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("media_count", media);
                startActivity(intent);
            }
        });
    }

    /**
     * Two modes, default at 0 and slow at 1; the tapped index goes to OutLikesActivity as "flag"
     * together with the follows count.
     */
    public void dialogLikes() {
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_act_comments_title));
        builder.setCancelable(true);
        // Reuses the comments title string for this likes picker.
        String[] search = { getString(R.string.user_act_comments_default_anal), getString(R.string.user_act_comments_slow_anal) };
        builder.setItems(search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(UserActivity.this, OutLikesActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_follows", follows);
                intent.putExtra("flag", item);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Three modes: fast is 0, default is 1 and slow is 2. So the same "flag" number means a
     * different mode here than in the incoming-comments picker, where 1 is slow.
     */
    public void dialogComments() {
        AlertDialog.Builder builder = new  AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.user_act_comments_title));
        builder.setCancelable(true);
        String[] search = { getString(R.string.user_act_comments_fast_anal), getString(R.string.user_act_comments_default_anal), getString(R.string.user_act_comments_slow_anal) };
        builder.setItems(search, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(UserActivity.this, OutCommentsActivity.class);
                intent.putExtra("user_id", userId);
                intent.putExtra("user_follows", follows);
                intent.putExtra("flag", item);
                startActivity(intent);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Each tap inflates a fresh dialog that shows a progress view while a DateManager runs for
     * this user. When it finishes, the progress view is swapped for the formatted date.
     */
    public void onDateClick() {
        dateRegistrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_date_dialog, null);
                dateRegistrationTV = (TextView) view.findViewById(R.id.dateRegistrationTV);
                progressTV = (TextView) view.findViewById(R.id.progressTV);
                // Screen width is used only in the progress log line, not for layout.
                Display display = getWindowManager().getDefaultDisplay();
                final int width = display.getWidth();
                final LinearLayout contentDialogLL = (LinearLayout) view.findViewById(R.id.contentDialogLL);
                final RelativeLayout progressDialogRL = (RelativeLayout) view.findViewById(R.id.progressDialogRl);
                // Starts with the content hidden and the progress view shown until onSuccess swaps
                // them.
                contentDialogLL.setVisibility(View.GONE);
                progressDialogRL.setVisibility(View.VISIBLE);
                final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
                mMaterialDialog.setView(view);
                // Final so both the callbacks and the OK button can reach it; OK calls setStop on
                // the same instance.
                final DateManager dateManager = new DateManager();
                dateManager.runWithContext(getApplicationContext(), new OnAnalyticListener() {
                    @Override
                    public void onSuccess() {
                        // UI changes are posted with runOnUiThread so they run on the main thread
                        // whichever thread makes the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                contentDialogLL.setVisibility(View.VISIBLE);
                                progressDialogRL.setVisibility(View.GONE);
                                // "dd MMMM yyyy" prints the full month name in the default locale,
                                // for example 05 March 2014.
                                SimpleDateFormat dateToStr = new SimpleDateFormat("dd MMMM yyyy");
                                Date date = null;
                                // values of up to 10 digits are seconds, longer ones milliseconds
                                if (dateManager.finalDate().toString().length() <= 10) {
                                    // A 10-digit value such as 1400000000 is scaled by 1000L in
                                    // long arithmetic, so it cannot overflow int.
                                    date = new Date(dateManager.finalDate() * 1000L);
                                } else {
                                    date = new Date(dateManager.finalDate());
                                }
                                String dateText = dateToStr.format(date);
                                dateRegistrationTV.setText(dateText);
                                L.d("lastDate UserActivity = " + date);
                            }
                        });

                    }

                    @Override
                    public void onStep(ArrayList<JSONObject> dataList) {
                    }

                    @Override
                    public void onStepMap(Map<String, JSONObject> dataMap) {
                    }

                    @Override
                    public void onStepJson(ArrayList<JSONObject> dataList) {
                    }

                    @Override
                    public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
                    }

                    // Index and length are copied into finals so the posted Runnable can read
                    // them.
                    @Override
                    public void onProgress(double index, double length) {
                        final double i = index;
                        final double l = length;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (i < l) {
                                    // Equals index divided by length times 100; for example, index
                                    // 25 of length 200 gives 100 - 87.5 = 12.5, shown as "12 %".
                                    final Double n = 100 - ((l - i) / l) * 100;
                                    progressTV.setText(n.intValue() + " %");
                                    L.d("width Layout = " + (n.intValue() * width) / 100);
                                } else {
                                    // Once index reaches or passes length the text is fixed at
                                    // 100%, which also avoids a value above 100.
                                    progressTV.setText("100%");
                                }
                            }
                        });
                    }

                    @Override
                    public void onError() {
                    }
                }, userId, 1);
                // Besides closing the dialog, OK calls setStop on the running DateManager.
                mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dateManager.setStop();
                        mMaterialDialog.dismiss();
                    }
                });

                mMaterialDialog.show();
            }
        });

    }

    /**
     * setBackground exists only from API 16 (Jelly Bean), so older devices use
     * setBackgroundDrawable instead.
     */
    private void setBackgroundInView(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }


    /**
     * initNative runs on every resume, not just on the first create.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initNative();
    }

}
