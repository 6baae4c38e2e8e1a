/*
 * Shows the user's own photos in a two-column grid together with their advert campaign statistics
 * and the coin balance. onCreate resolves the user id, builds the grid and the TimerSearchBreaker,
 * then asks the server for getMyAds. Its reply supplies the active campaign ids, the statistics
 * and the balance; after that the first photo page is loaded, a new adapter is built, and
 * scrolling fetches further pages one at a time. When a request-12 result returns a MEDIA_ID, the
 * timer task merges that order into the adapter's statistics and re-reads the balance. onResume
 * and swipe-to-refresh fetch the balance and campaigns again.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.analyze.advert.AdvertFollowersManager;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.ShareIntents;
import com.talmetec.follow.follower.for_.instagram.utils.TimerSearchBreaker;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.RecyclerAdvertGalleryAdapter;
import com.virgo.VirgoX;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertUserPhotosActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra keys. Of these, this class reads only USER_ID and ADD_10_COINS_PHOTOS.
     */
    public static final String IS_ACTIVE_POSITION = "IS_ACTIVE_POSITION";
    public static final String FOLLOWS_COUNT = "FOLLOWS_COUNT";
    public static final String ADD_10_COINS = "ADD_10_COINS";
    public static final String ADD_10_COINS_PHOTOS = "ADD_10_COINS_PHOTOS";
    public static final String USER_ID = "USER_ID";

    private GridLayoutManager layoutManager;
    private RecyclerView photosGV;
    private RecyclerAdvertGalleryAdapter galleryAdapter;
    private CoinsToolbarView coinsToolbarView;

    private String userId = "";
    private boolean isLoading = false;
    /**
     * Photo ids of active campaigns, cleared and rebuilt on each getMyAds success and handed to
     * the adapter.
     */
    private ArrayList<String> myTasksIds = new ArrayList<>();
    /**
     * Coin balance last reported by the server. coinsDeleted lowers it locally until the next
     * getMyAds or getMyCoins reply overwrites it.
     */
    private int myCoinsCount = 0;
    /**
     * The whole getMyAds reply is given to the adapter, and onIntentRec later edits it through
     * galleryAdapter.getPhotoStatistics.
     */
    private JSONObject photoStatistics;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Data of the last request-12 result and its MEDIA_ID, kept in fields because the timer task
     * reads them later rather than receiving them as arguments.
     */
    public Intent intent;
    private String mediaId;
    /**
     * Holds the result-handling task; it is constructed once in onIntentRec.
     */
    private TimerSearchBreaker timerSearchBreaker;

    private int totalItemCount = 0;
    private int lastVisibleItem = 0;

    public CoinsToolbarView getCoinsToolbarView() {
        return coinsToolbarView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advert_user_photos);


        VirgoX.loadAndshow(this, "las_activity_userphoto");

        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        Toolbar toolbar = coinsToolbarView.getToolbar();

        setSupportActionBar(toolbar);
        enableHomeUpBack();

        coinsToolbarView.setTitle(getString(R.string.profile_advert));

        userId = getIntent().getStringExtra(USER_ID);

        // USER_ID may arrive as a String or as a long. When the string is missing or empty the
        // long form is tried, with -1 meaning absent, so a long 42 becomes "42". With neither
        // present, userId keeps whatever the string lookup returned.
        if (userId == null || userId.isEmpty()) {
            if (getIntent().getLongExtra(USER_ID, -1) != -1) {
                userId = "" + getIntent().getLongExtra(USER_ID, -1);
            }
        }

        photosGV = (RecyclerView) findViewById(R.id.photosGV);
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        photosGV.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) photosGV.getItemAnimator()).setSupportsChangeAnimations(false);
        // This must come before any onActivityResult, which calls timerSearchBreaker.run; creating
        // it here in onCreate guarantees that.
        onIntentRec();
        // The reply handler calls mSwipeRefreshLayout, which is only assigned further down, so it
        // relies on the reply arriving after onCreate returns.
        serverRequest();

        if (AppPreferences.Settings.isPrivate(getApplicationContext())) {
            // OK shares through ShareIntents and closes the dialog; cancel finishes this activity.
            showPrivateDialog();
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        // checkFreeCoins is sent only when the caller sets ADD_10_COINS_PHOTOS. Both callbacks are
        // empty, so the reply changes nothing on this screen.
        if(getIntent().getBooleanExtra(ADD_10_COINS_PHOTOS, false)) {

            DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.checkFreeCoins(getApplicationContext()), "checkFreeCoins", new DigitalOceanApi.OnServerListener() {
                @Override
                public void success(JSONObject jsonObject) {
                }

                @Override
                public void failure() {
                }
            });
        }

        L.d("followers = " + AppPreferences.Settings.getFollowersCount(getApplicationContext()));
        L.d("following = " + AppPreferences.Settings.getFollowedCount(getApplicationContext()));

        try {
            // checkFollows gets the stored followers count. Each coinsDeleted report is subtracted
            // from the local balance, so 10 coins with 3 deleted shows 7. Any exception is
            // swallowed so the screen still opens.
            new AdvertFollowersManager(getActivity(), AppPreferences.Settings.getFollowersCount(getApplicationContext())).checkFollows(new AdvertFollowersManager.OnCoinsDeleted() {
                @Override
                public void coinsDeleted(int deletedCoinsCount) {
                    try {
                        myCoinsCount -= deletedCoinsCount;
                        coinsToolbarView.setCoinsCountTV(myCoinsCount);
                    } catch (Exception e) {

                    }

                }
            });
        } catch (Exception e) {

        }

    }

    private void showPrivateDialog() {
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        final View v = getLayoutInflater().inflate(R.layout.layout_dialog_private_acc, null);
        mMaterialDialog.setView(v);
        mMaterialDialog.setPositiveButton(R.string.ok,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareIntents.share(getActivity(), "instagram");
                        mMaterialDialog.dismiss();
                    }
                }
        );
        mMaterialDialog.setNegativeButton(R.string.cancel_coins,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AdvertUserPhotosActivity.this.finish();
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initNative();

        // Re-read on every resume, so the toolbar is brought up to date each time the screen
        // returns to the foreground.
        requestGetCoins();
    }

    public void serverRequest() {

        // getMyAds drives the first load. On success it rebuilds the active ids, stores the
        // statistics and balance, then loads photos. On failure it loads photos with whatever ids
        // are already held, which is an empty list on first start.
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyAds(getApplicationContext()), "getMyAds", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("getMyAds json = " + jsonObject);
                photoStatistics = jsonObject;
                // A refresh collects the active campaigns afresh.
                myTasksIds.clear();
                // A null reply, or one without photos_relation, skips parsing and leaves the ids
                // empty and the balance unchanged, yet photos still load below.
                if (jsonObject != null && jsonObject.has("photos_relation")) {
                    try {
                        if (jsonObject.getJSONArray("photos_relation").length() > 0) {
                            JSONArray myTasks = jsonObject.getJSONArray("photos_relation");
                            if (myTasks != null) {
                                for (int i = 0; i < myTasks.length(); i++) {
                                    // Only entries with is_active true are collected, so three
                                    // campaigns of which one is inactive yield two ids. Inactive
                                    // ones remain in photoStatistics.
                                    if(myTasks.getJSONObject(i).getBoolean("is_active")) {
                                        myTasksIds.add(myTasks.getJSONObject(i).getString("photo_id"));
                                    }
                                }
                            }
                        }
                        // Read even when the campaign list is empty. A missing count_coins throws
                        // into the catch, so the balance and toolbar keep their previous values.
                        myCoinsCount = jsonObject.getInt("count_coins");
                        coinsToolbarView.setCoinsCountTV(myCoinsCount);

                        if (myCoinsCount < 2) {
                            new com.afollestad.materialdialogs.MaterialDialog.Builder(AdvertUserPhotosActivity.this)
                                    .content(R.string.do_you_want_to_buy_coins)
                                    .positiveText(R.string.yes_coins)
                                    .negativeText(R.string.no_coins)
                                    .onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
                                                    @Override
                                                    public void onClick(@NonNull com.afollestad.materialdialogs.MaterialDialog dialog, @NonNull DialogAction which) {
                                                    }
                                                }
                                    );
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Photos load only after the id list is final, because setAdapters hands that list
                // to the new adapter.
                loadPhotos(myTasksIds);
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void failure() {
                loadPhotos(myTasksIds);
            }
        });
    }

    /**
     * Loads the first page for the id from AppPreferences.getMyId, not for userId, and builds a
     * fresh adapter from it via setAdapters.
     */
    private void loadPhotos(final ArrayList myTasks) {
        PhotoHeap.loadStartPhotos(new PhotoHeap.OnLoad() {
            @Override
            public void onLoadFailure() {
                L.d("onLoadFailure");
            }

            @Override
            public void onLoadComplete(ArrayList<JSONObject> images) {
                L.d("images = " + images);
                L.d("images size = " + images.size());
                setAdapters(images, myTasks);
            }
        }, getActivity(), AppPreferences.getMyId(getApplicationContext()));
    }

    public void setAdapters(ArrayList<JSONObject> images, ArrayList myTasks) {
        // A new adapter replaces any earlier one. It gets the screen width, the same 2 columns as
        // the layout manager, and the balance known at this moment.
        galleryAdapter = new RecyclerAdvertGalleryAdapter(this, images, myTasks, photoStatistics);

        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        galleryAdapter.setWidthScreen(display.getWidth());
        galleryAdapter.setNumColumns(2);
        galleryAdapter.setCoinsCount(myCoinsCount);

        photosGV.setAdapter(galleryAdapter);
        galleryAdapter.setOnScrollListener(new RecyclerAdvertGalleryAdapter.OnScrollListener() {
            @Override
            public void onScroll() {

                // Only one loadMorePhotos runs at a time. The flag is cleared in onLoadComplete
                // and onLoadFailure, so after a failure the next scroll asks for the page again.
                if (isLoading == false) {
                    isLoading = true;
                    PhotoHeap.loadMorePhotos(new PhotoHeap.OnLoad() {
                        @Override
                        public void onLoadFailure() {
                            isLoading = false;
                        }

                        @Override
                        public void onLoadComplete(ArrayList<JSONObject> images) {
                            galleryAdapter.setImagesInfo(images);
                            isLoading = false;
                            L.d("images size = " + images.size());
                        }
                    }, getActivity());
                }
            }
        });

        L.d("galleryAdapter " + galleryAdapter.getItemCount());

    }

    /**
     * Overwrites the balance with count_coins from getMyCoins. A failed call, or a reply without
     * that key, leaves the previous balance shown.
     */
    public void requestGetCoins() {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()), "getMyCoins", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                try {
                    myCoinsCount = jsonObject.getInt("count_coins");
                    coinsToolbarView.setCoinsCountTV(myCoinsCount);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d("advertPhotos on receive");

        // Only request code 12 with result data is handled, and only once an adapter exists, since
        // the update edits the adapter's statistics. Otherwise the result is ignored.
        if (requestCode == 12
                && galleryAdapter != null
                && data != null) {

            try {
                intent = data;
                mediaId = intent.getStringExtra("MEDIA_ID");
                if (mediaId == null) {
                    L.d("advertPhotos on receive return");
                    return;
                }
                // The query string is ignored; the task reads intent and mediaId from the fields
                // set just above.
                timerSearchBreaker.run("");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void onIntentRec() {
        timerSearchBreaker = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
            @Override
            public void searchUpdate(String query) {
                try {
                    if (intent == null) {
                        return;
                    }
                    if (mediaId == null) {
                        return;
                    }

                    // Both default to 0 when the extra is absent. COINS_COUNT replaces the
                    // campaign's count_coins, while COUNT_ALL_COINS is added to its all_coins.
                    int coinsCount = intent.getIntExtra("COINS_COUNT", 0);
                    int allCoins = intent.getIntExtra("COUNT_ALL_COINS", 0);

                    intent.getIntExtra("POSITION", -1);

                    try {
                        boolean isFound = false;
                        JSONObject statistics = galleryAdapter.getPhotoStatistics();
                        // Statistics of an account with no campaign yet may lack the list.
                        if (!statistics.has("photos_relation")) statistics.put("photos_relation", new JSONArray());
                        // Looks for an existing campaign for the same photo. If one is found,
                        // count_coins is overwritten and all_coins accumulates, so 50 held plus 20
                        // ordered gives 70, and the scan stops at the first match.
                        for (int i = 0; i < statistics.getJSONArray("photos_relation").length(); i++) {
                            if (statistics.getJSONArray("photos_relation").getJSONObject(i).getString("photo_id").equals(mediaId)) {
                                JSONObject campaign = statistics.getJSONArray("photos_relation").getJSONObject(i);
                                campaign.put("count_coins", coinsCount);
                                int coins = campaign.getInt("all_coins") + allCoins;
                                L.d("advertPhotos campaign coins = " + campaign.getInt("all_coins") + " added coins = " + allCoins);
                                campaign.put("all_coins", coins);
                                L.d("advertPhotos campaign json1 = " + campaign);
                                isFound = true;
                                // The matched entry is edited in place inside the adapter's
                                // statistics, so a data change notification is enough to redraw
                                // it.
                                galleryAdapter.notifyDataSetChanged();
                                break;
                            }
                        }

                        // A photo with no campaign gets a new active entry. It has zero like,
                        // dislike, follower and appeal counters, the coin figures from the result,
                        // and the preview paths from BACKGROUND_PATH and FULL_PATH. The photo is
                        // also added to the adapter's task ids.
                        if (!isFound) {
                            JSONObject jsonStatistics = new JSONObject();
                            jsonStatistics.put("photo_id", mediaId);
                            jsonStatistics.put("is_active", true);
                            jsonStatistics.put("is_photo", intent.getBooleanExtra("IS_PHOTO", true));
                            jsonStatistics.put("photo_path_low", intent.getStringExtra("BACKGROUND_PATH"));
                            jsonStatistics.put("photo_path_standart", intent.getStringExtra("FULL_PATH"));
                            jsonStatistics.put("count_likes", 0);
                            jsonStatistics.put("count_dislikes", 0);
                            jsonStatistics.put("count_followers", 0);
                            jsonStatistics.put("count_appeal", 0);
                            jsonStatistics.put("count_coins", coinsCount);
                            jsonStatistics.put("all_coins", allCoins);
                            galleryAdapter.addItemInStatistics(jsonStatistics);
                            L.d("advertPhotos campaign json2 = " + jsonStatistics);
                            galleryAdapter.addMyTask(mediaId);
                            galleryAdapter.notifyDataSetChanged();
                        }

                        // COINS_COUNT is the order's cost, not the balance: the toolbar asks the server.
                        requestGetCoins();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // On success, serverRequest turns the spinner off again.
        mSwipeRefreshLayout.setRefreshing(true);
        serverRequest();
    }

    BroadcastReceiver dataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            L.d("advertPhotos on receive");
        }
    };
}
