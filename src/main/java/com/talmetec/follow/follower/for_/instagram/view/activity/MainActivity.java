/*
 * Hosts the main screen after login. On create it sends users to the starting screens or to the
 * login screen when needed; otherwise it builds the layout and drawer and logs into Instagram on a
 * background thread with the saved username and password. A successful login posts back to the UI
 * thread, which loads the profile into the drawer header, fills the user list from a follow
 * request one second later, and sets up a debounced search that refills the same list. The coin
 * balance and badge counters are fetched from the server on each resume and each drawer opening,
 * and the coinsCount field is the balance that the coin picker and the purchase flow read and
 * reduce. Which drawer items are visible depends on a stored checked flag, which getServerTime can
 * set once enough days have passed since a recorded registration time.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.InstagramPrivateApi;
import com.talmetec.follow.follower.for_.instagram.core.heap.InstaConst;
import com.talmetec.follow.follower.for_.instagram.core.services.AddCoinsService;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.DigitalOceanApi;
import com.talmetec.follow.follower.for_.instagram.digital_ocean.ServerEntityBuilder;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.CheckToGooglePlay;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoCrutch;
import com.talmetec.follow.follower.for_.instagram.utils.PicassoLoader;
import com.talmetec.follow.follower.for_.instagram.utils.TimerSearchBreaker;
import com.talmetec.follow.follower.for_.instagram.utils.PurchaseManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.AdvertUserPhotosActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.ProfileAdvertStatisticsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.WrappingActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.starting_screens.FirstStartingActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.CommentsAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.makeramen.RoundedImageView;
import com.virgo.VirgoX;

import dev.niekirk.com.instagram4android.Instagram4Android;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Intent extra key. When the launching intent carries it as true, onCreate posts a
     * checkFreeCoins request and ignores the reply.
     */
    public static final String ADD_10_COINS = "ADD_10_COINS";
    /**
     * Coins charged per follower. The picker divides the balance by it and multiplies the chosen
     * count by it: a balance of 95 gives 9 followers, which cost 90 coins.
     */
    private static final int FOLLOWER_PRICE = 10;
    /**
     * Set when the review dialog's OK button opens the store page; onResume subtracts it from the
     * current time to measure how long the user was away.
     */
    private Long launchAppTime;

    private Toolbar toolbar;
    private SearchView searchView;
    private ListView usersLV;
    /**
     * Follower count chosen in the coin picker. The picker's text watcher and its Start button
     * both read and write this shared value.
     */
    private int countCampaign = 0;
    /**
     * Created in initRequests only after login succeeds. Until then onQueryTextChange finds it
     * null and does not search.
     */
    private TimerSearchBreaker tsb;
    /**
     * Holds following_count from the profile reply. It is passed as the FOLLOWS_COUNT extra to the
     * advert and rating screens.
     */
    private Integer userFollows = 0;
    private Integer userFollowedBy = 0;
    private RoundedImageView avatarIV;
    private TextView urlTV;
    private TextView nameTV;
    private TextView likesBadgeTV;
    private TextView watchedBadgeTV;
    private TextView followersBadgeTV;
    private ImageView backHeaderIV;
    /**
     * Last balance reported by the server, from getMyCounters or the review reward. addFollowers
     * lowers it locally after a successful purchase.
     */
    private int coinsCount = 0;
    private String coinsText = "";

    private TextView coinsTV;
    /**
     * Created on the first setData call and reused afterwards, so the list keeps a single adapter.
     */
    private CommentsAdapter usersAdapter;

    private NavigationView navigationView;

    private LinearLayout navHeaderLL;
    private LinearLayout statisticsLL;
    private TextView watchedTV;
    private TextView getFollowersTV;
    private TextView likesTV;
    /**
     * Set by the review dialog's OK button. onResume acts on it once and then clears it.
     */
    private boolean isReviewWritten = false;
    private boolean isCheckedFollows = false;
    /**
     * Assigned in updateLeftMenu only for non-European users. Otherwise it stays null, and
     * onCreate skips the start event.
     */
    private UILApplication uilApplication;
    /**
     * Opened in initDrawer and closed in onDestroy. setNoReadHistory queries it for unread counts.
     */
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each branch below that starts another screen calls finish, so Back cannot return to a
        // main screen that was never built.
        super.onCreate(savedInstanceState);
        VirgoX.init(this);
        // When isFirstLaunch returns false, the starting screens open and AddCoinsService is
        // started before this activity closes.
        if(!AppPreferences.Settings.isFirstLaunch(getApplicationContext())){

            Intent intent = new Intent(this, FirstStartingActivity.class);
            startService(new Intent(getApplicationContext(), AddCoinsService.class));
            startActivity(intent);
            finish();
        }
        else {
            // A stored token counts as a logged-in session. Without one, the else branch at the
            // bottom opens LoginActivity.
            String token = AppPreferences.getToken(getApplicationContext());
            if (token != null) {
                // When the checked flag is not yet set, the paid-version preference is set to true
                // on every launch.
                if (!AppPreferences.isChecked(getApplicationContext())) {
                    AppPreferences.setPaidVersion(getApplicationContext(), true);
                }
                setContentView(R.layout.activity_main);
                BannerGG.initAd(this);
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);
                setTitle(getResources().getString(R.string.main_activity_title));


                // Builds the shared client that other classes reach through InstaConst, using the
                // stored credentials. setup is called on it before the login below.
                InstaConst.instagram4Android = Instagram4Android.builder().username(AppPreferences.getUserName(getApplicationContext()))
                        .password(AppPreferences.getPassword(getApplicationContext())).build();
                InstaConst.instagram4Android.setup();

                // Login is network I/O, so it runs off the main thread. Every UI change it causes
                // is posted back with runOnUiThread.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            L.d("login in insta");
                            InstagramLoginResult loginResult = InstaConst.instagram4Android.login();
                            // The result goes through Gson and then JSONObject only so that it can
                            // be written to the log.
                            Gson gson = new GsonBuilder().create();
                            String json = gson.toJson(loginResult);
                            JSONObject jsonObj = new JSONObject(json);
                            L.d("login result = " + jsonObj);
                            // A refused login (e.g. a changed password) is a failure, as LoginActivity has it.
                            if (!InstaConst.instagram4Android.isLoggedIn()) throw new Exception("login " + loginResult.getStatus());

                            // Stores the numeric id as a string. The delayed follow request in
                            // initRequests reads it back with Long.parseLong.
                            AppPreferences.setMyId(getApplicationContext(), "" + InstaConst.instagram4Android.getUserId());
                            L.d("params = " + InstaConst.instagram4Android.isLoggedIn() + " token = " + InstaConst.instagram4Android.getUsername()
                                    + " id = " + InstaConst.instagram4Android.getUserId());
                            // initRequests touches views and creates a Handler, so it must run on
                            // the UI thread. Posting from here also queues it behind the rest of
                            // onCreate, so the drawer header views already exist when initProfile
                            // writes to them.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initRequests();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            L.d("error login msg = " + e.getMessage());
                            // Any failure, including a refused login, shows the toast.
                            // initRequests never runs, so the list stays on its empty view and
                            // search stays disabled.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                });
                thread.start();
                usersLV = (ListView) findViewById(R.id.usersLV);
                // The empty layout stays visible until setData gives the adapter items.
                usersLV.setEmptyView(findViewById(R.id.emptyLL));
                initDrawer();

                usersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // A header view occupies adapter position 0, so positions are shifted back
                        // by one. Tapping the header itself gives -1, which the next check turns
                        // into 0, the first user.
                        if (usersLV.getHeaderViewsCount() > 0) {
                            --position;
                        }

                        if (position == -1) {
                            position = 0;
                        }
                        Intent intent = new Intent(getActivity(), UserActivity.class);
                        try {
                            // If either key is missing, the JSONException is logged and
                            // UserActivity still opens without that extra.
                            intent.putExtra("USER_ID", usersAdapter.getItem(position).getString("id"));
                            intent.putExtra("USER_NAME", usersAdapter.getItem(position).getString("username"));
                            L.d("usersAdapter.getItem(position) = " + usersAdapter.getItem(position));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        startActivity(intent);
                    }
                });


                if (getIntent().getBooleanExtra(MainActivity.ADD_10_COINS, false)) {
                    DigitalOceanApi.requestPostAdvert(
                            ServerEntityBuilder.checkFreeCoins(getApplicationContext()), "checkFreeCoins",
                            new DigitalOceanApi.OnServerListener() {
                                @Override
                                public void success(JSONObject jsonObject) {

                                }

                                @Override
                                public void failure() {

                                }
                            }
                    );
                }

                // A url extra in the launching intent is opened in a browser right away, on top of
                // this screen.
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    String url = bundle.getString("url");
                    if (url != null) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    }
                }

                // uilApplication is set by updateLeftMenu during initDrawer above, so it is
                // already non-null here for non-European users.
                if (uilApplication != null && !AppPreferences.isEuropean(getApplicationContext())) {
                    L.d("send event start");
                    uilApplication.sendEvent("Start 2", "Start 2", "Start 2", 0L);
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the unread count and the server counters each time the screen returns to the
        // foreground.
        setNoReadHistory();
        new CheckToGooglePlay(getActivity());
        initNative();
        requestGetNavigationParams();
        // Handles the return from the store page. The time away is counted in whole seconds, so
        // 14,999 ms becomes 14 and the reward is refused. Twenty seconds away (calcTime 20) sends
        // the addCoinsReview request.
        if (isReviewWritten) {
            if (launchAppTime != null) {
                Long resumeInAppTime = System.currentTimeMillis();
                Long calcTime = (resumeInAppTime - launchAppTime) / 1000;
                L.d("calcTime = " + calcTime);
                if (calcTime < 15) {
                    Toast.makeText(getApplicationContext(), R.string.dont_try, Toast.LENGTH_LONG).show();
                } else {
                    DigitalOceanApi.requestPostAdvert(
                            ServerEntityBuilder.addCoinsReview(getApplicationContext()), "checkFreeCoins",
                            new DigitalOceanApi.OnServerListener() {
                                @Override
                                public void success(JSONObject jsonObject) {
                                    // Stores the review preference that updateLeftMenu later reads
                                    // through isShowReviewForCoins. This happens before the new
                                    // balance is parsed, so it is kept even if parsing fails.
                                    AppPreferences.setShowReviewForCoins(getApplicationContext());
                                    try {
                                        coinsCount = jsonObject.getInt("count_coins");
                                        // Updates only the drawer label. The picker reads the
                                        // coinsCount field set on the line above.
                                        coinsTV.setText("" + jsonObject.getInt("count_coins"));
                                        Toast.makeText(getApplicationContext(), R.string.added_10_coins_review, Toast.LENGTH_LONG).show();
                                        L.d("jsonObject checkFreeCoins = " + jsonObject);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void failure() {

                                }
                            }
                    );
                }
            }
            // Cleared whether the attempt was rewarded, refused or ignored, so each trip through
            // the dialog counts at most once.
            isReviewWritten = false;
        }
    }

    /**
     * Reuses the after-purchase layout with its description replaced by the review offer. OK
     * records the start time and opens the store listing; Cancel only closes the dialog.
     */
    public void showReviewForCoins() {
        LayoutInflater li = getLayoutInflater();
        View content = li.inflate(R.layout.after_followers_layout, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);

        TextView descrTV = (TextView) content.findViewById(R.id.descrTV);
        descrTV.setText(getString(R.string.review_for_coins));

        mMaterialDialog.setView(content);
        mMaterialDialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag and the timestamp are set before leaving, so that onResume can measure
                // the time away when the user comes back.
                isReviewWritten = true;
                launchAppTime = System.currentTimeMillis();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));
                getActivity().startActivity(intent);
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

    /**
     * Requests the profile of the stored user name. A status of "fail" sends the user to
     * LoginActivity and closes this screen; other replies fill the header and preferences.
     */
    private void initProfile() {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                L.d("initProfile jsonObject = " + jsonObject);
                if (jsonObject != null) {
                    try {
                        if (jsonObject.getString("status").equals("fail")) {
                            Toast.makeText(getApplicationContext(), R.string.please_relogin, Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Every field is read from the "user" object. A missing key throws
                    // JSONException, which skips the remaining lines, including the getServerTime
                    // call.
                    userFollows = jsonObject.getJSONObject("user").getInt("following_count");
                    userFollowedBy = jsonObject.getJSONObject("user").getInt("follower_count");
                    // As written, following_count goes to setFollowersCount and follower_count
                    // goes to setFollowedCount.
                    AppPreferences.Settings.setFollowersCount(getApplicationContext(), userFollows);
                    AppPreferences.Settings.setFollowedCount(getApplicationContext(), userFollowedBy);
                    AppPreferences.Settings.setisPrivate(getApplicationContext(), jsonObject.getJSONObject("user").getBoolean("is_private"));
                    String userName = jsonObject.getJSONObject("user").getString("username");
                    AppPreferences.setUserName(getApplicationContext(), userName);
                    // The same picture URL is loaded twice: as the rounded avatar and as the
                    // header background.
                    PicassoCrutch.loadRoundedImage(getActivity(), jsonObject.getJSONObject("user").getString("profile_pic_url"), avatarIV);
                    PicassoLoader.load(getApplicationContext(), jsonObject.getJSONObject("user").getString("profile_pic_url"), backHeaderIV,
                            new PicassoLoader.OnSuccess() {
                                @Override
                                public void onSuccess() {

                                }

                                @Override
                                public void onError() {

                                }
                            });

                    urlTV.setText(userName);

                    nameTV.setText(jsonObject.getJSONObject("user").getString("full_name"));
                    // Runs only after a profile reply has been parsed, so the checked-flag
                    // evaluation happens once per successful profile load.
                    getServerTime();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        }, AppPreferences.getUserName(getApplicationContext()));
    }


    /**
     * Runs only for users marked best whose checked flag is still false. It uses the server's
     * clock, not the device's. The first reply with a time records the registration time (0 means
     * unset). Later replies test whether the delay in days has passed. Because the test comes
     * before the recording, the first reply can never set the flag.
     */
    private void getServerTime() {
        if (AppPreferences.isBest(getActivity()) && !AppPreferences.isChecked(getActivity())) {
            DigitalOceanApi.requestPostAdvert(
                    ServerEntityBuilder.checkServer(), "getTime",
                    new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject jsonObject) {

                            try {
                                L.d("json getTime = " + jsonObject);
                                if (jsonObject.has("time")) {

                                    // Requires a positive delay and a recorded registration time.
                                    // With a delay of 3, the flag turns on at the first reply
                                    // whose time is at least three days after registration.
                                    if (AppPreferences.getDelayDays(getActivity()) > 0 &&
                                            AppPreferences.getRegisterTIme(getActivity()) != 0l
                                            && isReadyToBeChecked(AppPreferences.getRegisterTIme(getActivity()), jsonObject.getLong("time"),
                                            AppPreferences.getDelayDays(getActivity()))) {
                                        AppPreferences.setIsChecked(getActivity(), true);
                                        L.d("register isChecked = " + AppPreferences.isChecked(getActivity()));
                                    }
                                    if (AppPreferences.getRegisterTIme(getActivity()) == 0l) {
                                        AppPreferences.setRegisterTime(getActivity(), jsonObject.getLong("time"));
                                    }
                                }
                                // Called even when the reply has no time, so the drawer always
                                // reflects the current flag after a reply.
                                updateLeftMenu();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failure() {
                            // Shows a fixed text, not a string resource.
                            Toast.makeText(getActivity(), "Check internet connection", Toast.LENGTH_LONG).show();
                        }
                    }
            );
        }
    }

    /**
     * Adds the delay in calendar days to the registration time in the default time zone, then
     * compares. For example, registered at noon on day 10 with a delay of 2, the result is true
     * only from noon on day 12. Calendar.add carries the day over into the next month or year.
     */
    private boolean isReadyToBeChecked(Long registerDate, Long todayDate, int delay) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(todayDate);
        Calendar calendarRegisterDate = new GregorianCalendar();
        calendarRegisterDate.setTimeInMillis(registerDate);

        calendarRegisterDate.add(Calendar.DAY_OF_YEAR, delay);
        L.d("calendar.getTimeInMillis() = " + calendar.getTimeInMillis()
                + " calendarRegisterDate.getTimeInMillis()" + calendarRegisterDate.getTimeInMillis());
        if (calendar.getTimeInMillis() >= calendarRegisterDate.getTimeInMillis()) {
            L.d("compare dates true");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Profile loading starts right away. The follow list waits 1000 ms on the main looper before
     * its request is sent.
     */
    private void initRequests() {
        initProfile();


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                L.d("my id = " + AppPreferences.getMyId(getApplicationContext()));
                // The id was stored by the login thread. If it is still null, no follow request is
                // made and the list stays empty.
                if (AppPreferences.getMyId(getApplicationContext()) != null) {
                    InstagramApi.requestGetFollow(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            setData(jsonObject);

                        }

                        @Override
                        public void failure() {

                        }
                    }, getApplicationContext(), Long.parseLong(AppPreferences.getMyId(getApplicationContext())));
                }
            }
        }, 1000);

        // Empty or null queries are ignored, so clearing the search box leaves the last result
        // list on screen.
        tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {
            @Override
            public void searchUpdate(String query) {
                L.d("send search request");
                if (query != null && !query.isEmpty()) {
                    InstagramApi.requestSearch(new InstagramApi.OnInstaListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            setData(jsonObject);
                        }

                        @Override
                        public void failure() {

                        }
                    }, getApplicationContext(), query);
                }
            }
        });
    }

    /**
     * Sets a "text" field equal to the username on each entry of the reply's data array, then
     * shows those entries. If any entry lacks a username, the JSONException aborts the whole
     * update and the previous list stays.
     */
    private void setData(JSONObject jsonObject) {
        try {

            JSONArray data = jsonObject.getJSONArray("data");
            List<JSONObject> userList = new ArrayList<>();

            for (int i = 0; i < data.length(); i++) {
                data.getJSONObject(i).put("text", data.getJSONObject(i).getString("username"));
                userList.add(data.getJSONObject(i));
            }

            // The first call builds the adapter; later calls, such as search results, replace its
            // users through setUsers.
            if (usersAdapter == null) {
                usersAdapter = new CommentsAdapter(getApplicationContext(), userList);
                usersLV.setAdapter(usersAdapter);
            } else {
                usersAdapter.setUsers(userList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening the drawer refreshes the counters, and closing it asks the server to clear the badge
     * counters. The header views are found here, so this must run before anything writes to them.
     */
    private void initDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                L.d("onDrawerOpened");
                requestGetNavigationParams();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                DigitalOceanApi.requestPostAdvert(
                        ServerEntityBuilder.clearMyBadgeCounters(getApplicationContext()), "clearMyBadgeCounters",
                        new DigitalOceanApi.OnServerListener() {
                            @Override
                            public void success(JSONObject jsonObject) {
                                L.d("onDrawerOpened success jsonObject = " + jsonObject);
                            }

                            @Override
                            public void failure() {

                            }
                        }
                );
            }
        };
        // Registering the toggle and syncing its state keeps the toolbar's drawer icon in line
        // with whether the drawer is open.
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list shows the menu icons in their own colors instead of a single tint.
        navigationView.setItemIconTintList(null);

        setAlphaNavigationIcons(R.id.shop, R.id.reviewForMoney, R.id.exit,
                R.id.get_real_followers, R.id.get_followers, R.id.profile_statistics,
                R.id.rate_photos, R.id.guest, R.id.settings, R.id.history, R.id.review);
        // Runs before the header is inflated. It only needs navigationView, which is assigned
        // above.
        updateLeftMenu();

        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
        avatarIV = (RoundedImageView) headerLayout.findViewById(R.id.avatarIV);
        nameTV = (TextView) headerLayout.findViewById(R.id.nameTV);
        urlTV = (TextView) headerLayout.findViewById(R.id.urlTV);

        coinsTV = (TextView) headerLayout.findViewById(R.id.coinsTV);
        watchedTV = (TextView) headerLayout.findViewById(R.id.watchedTV);
        getFollowersTV = (TextView) headerLayout.findViewById(R.id.getFollowersTV);

        likesBadgeTV = (TextView) headerLayout.findViewById(R.id.likesBadgeTV);
        watchedBadgeTV = (TextView) headerLayout.findViewById(R.id.watchedBadgeTV);
        followersBadgeTV = (TextView) headerLayout.findViewById(R.id.followersBadgeTV);
        likesTV = (TextView) headerLayout.findViewById(R.id.likesTV);
        backHeaderIV = (ImageView) headerLayout.findViewById(R.id.backHeaderIV);
        navHeaderLL = (LinearLayout) headerLayout.findViewById(R.id.headerLL);
        statisticsLL = (LinearLayout) headerLayout.findViewById(R.id.statisticsLL);
        // Tapping the header opens the signed-in user's own page, using the stored id and name.
        navHeaderLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("USER_ID", AppPreferences.getMyId(getApplicationContext()));
                intent.putExtra("USER_NAME", AppPreferences.getUserName(getApplicationContext()));
                startActivity(intent);
            }
        });

        statisticsLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AdvertUserPhotosActivity.class);
                intent.putExtra("FOLLOWS_COUNT", userFollows);
                startActivity(intent);

            }
        });

        // Any write to the default Realm refreshes the unread count in the history menu title.
        realm = Realm.getDefaultInstance();
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm element) {
                setNoReadHistory();
            }
        });

    }

    /**
     * Does nothing until the drawer exists. When the stored checked flag is false, it hides the
     * purchase and promotion items and shows the promotion-text item. When the flag is true, it
     * shows get_followers and hides the promotion-text item; items hidden earlier are not shown
     * again here.
     */
    private void updateLeftMenu() {

        if (navigationView != null) {
            if (!AppPreferences.isChecked(getApplicationContext())) {

                navigationView.getMenu().findItem(R.id.rate_photos).setVisible(false);
                navigationView.getMenu().findItem(R.id.get_followers).setVisible(false);
                navigationView.getMenu().findItem(R.id.shop).setVisible(false);
                navigationView.getMenu().findItem(R.id.profile_promotion_text).setVisible(true);
                navigationView.getMenu().findItem(R.id.get_real_followers).setVisible(false);
                navigationView.getMenu().findItem(R.id.share).setVisible(false);

                navigationView.getMenu().findItem(R.id.get_real_followers).setVisible(false);
            } else {
                navigationView.getMenu().findItem(R.id.get_followers).setVisible(true);
                navigationView.getMenu().findItem(R.id.profile_promotion_text).setVisible(false);
            }
            // Rewording and hiding reviewForMoney are separate checks, so the item can be retitled
            // and still end up hidden.
            if (AppPreferences.isRate(getApplicationContext())) {
                navigationView.getMenu().findItem(R.id.reviewForMoney).setTitle(getString(R.string.write_review_coins));
            }
            if (!AppPreferences.isShowReviewForCoins(getApplicationContext())) {

                navigationView.getMenu().findItem(R.id.reviewForMoney).setVisible(false);
            }
            // Only non-European users get the application reference, so only they send analytics
            // events.
            if (!AppPreferences.isEuropean(getApplicationContext())) {
                uilApplication = (UILApplication) getApplication();
            }
        }
    }

    /**
     * Requests the counters. Each badge shows "+n" only when its value is above zero and is hidden
     * for zero or less. The fields are read in order, so a missing key stops processing there,
     * leaving badges already set but the balance and totals unchanged.
     */
    private void requestGetNavigationParams() {
        DigitalOceanApi.requestPostAdvert(
                ServerEntityBuilder.getMyCounters(getApplicationContext()), "getMyCounters",
                new DigitalOceanApi.OnServerListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        L.d("getMyCounters json = " + jsonObject);
                        try {
                            int likes = jsonObject.getInt("badge_likes");
                            int followers = jsonObject.getInt("badge_followers");
                            int watched = jsonObject.getInt("badge_views");
                            if (likes > 0) {
                                likesBadgeTV.setText("+" + likes);
                                likesBadgeTV.setVisibility(View.VISIBLE);
                            } else {
                                likesBadgeTV.setVisibility(View.GONE);
                            }
                            if (followers > 0) {
                                followersBadgeTV.setText("+" + followers);
                                followersBadgeTV.setVisibility(View.VISIBLE);
                            } else {
                                followersBadgeTV.setVisibility(View.GONE);
                            }
                            if (watched > 0) {
                                watchedBadgeTV.setText("+" + watched);
                                watchedBadgeTV.setVisibility(View.VISIBLE);
                            } else {
                                watchedBadgeTV.setVisibility(View.GONE);
                            }
                            // This field holds the balance the coin picker divides by
                            // FOLLOWER_PRICE.
                            coinsCount = jsonObject.getInt("count_coins");
                            coinsTV.setText("" + jsonObject.getInt("count_coins"));
                            likesTV.setText("" + jsonObject.getInt("count_all_likes"));
                            watchedTV.setText("" + jsonObject.getInt("count_all_views"));
                            getFollowersTV.setText("" + jsonObject.getInt("count_all_followers"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {

                    }
                }
        );
    }

    private void setAlphaNavigationIcons(int... ids) {
        for (int id : ids) {
            MenuItem item = navigationView.getMenu().findItem(id);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only a second Back leaves the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Links the toolbar search field to the searchable setup and sends every text change to the
     * debounced search.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) searchItem.getActionView();
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.
                    getSearchableInfo(getActivity().getComponentName()));
        }
        searchView.setQueryHint(getString(R.string.main_act_search_hint));
        changeSearchViewTextColor(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // Returning false leaves submission to SearchView's default handling. Results come
                // only from the text-change path.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke goes to the debouncer. Before login succeeds it is null and
                // typing has no effect.
                if (newText != null) {
                    if (tsb != null) {
                        tsb.run(newText);
                    }
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Walks the search view's tree depth-first and turns the text and hint of every TextView
     * white. ViewGroups recurse into their children; other views are left alone.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                ((TextView) view).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    /**
     * Reads the SearchView's private close-button field by reflection and swaps its icon. If the
     * field is missing or inaccessible, the exception is logged and the icon stays as it was.
     */
    private void setSearchIcons() {
        Field searchField = null;
        try {
            searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ImageView closeBtn = (ImageView) searchField.get(searchView);
            closeBtn.setImageResource(R.mipmap.ic_close_white_24dp);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any id not listed below falls through to the final else, which opens the store listing. The
     * drawer is closed after every choice, including exit.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.guest) {
            Intent intent = new Intent(getActivity(), GuestsUnfollowersActivity.class);
            startActivity(intent);

        } else if (id == R.id.history) {
            Intent intent = new Intent(getActivity(), HistoryAllActivity.class);
            startActivity(intent);

        } else if (id == R.id.shop) {
            // PurchaseManager fills the given empty layout, which the dialog then shows.
            LinearLayout shopLL = new LinearLayout(this);
            new PurchaseManager(this, shopLL);
            new MaterialDialog(this).setView(shopLL).show();
        }
        else if (id == R.id.get_followers) {
            Intent intent = new Intent(getActivity(), AdvertUserPhotosActivity.class);
            intent.putExtra("FOLLOWS_COUNT", userFollows);
            intent.putExtra("USER_ID", AppPreferences.getMyId(getApplicationContext()));
            startActivity(intent);

        } else if (id == R.id.profile_statistics) {
            Intent intent = new Intent(getActivity(), ProfileAdvertStatisticsActivity.class);
            startActivity(intent);

        } else if (id == R.id.rate_photos) {
            Intent intent = new Intent(getActivity(), WrappingActivity.class);
            intent.putExtra("FOLLOWS_COUNT", userFollows);
            startActivity(intent);

        } else if (id == R.id.settings) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivity(intent);
        } else if (id == R.id.review) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));
            getActivity().startActivity(intent);
        } else if (id == R.id.freeMusicDownload) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.com.analytics.follow.follower.for.instagram"));
            getActivity().startActivity(intent);
        } else if (id == R.id.freeMusic2) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));
            getActivity().startActivity(intent);
        } else if (id == R.id.timelapse) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));
            getActivity().startActivity(intent);
        } else if (id == R.id.profile_promotion_text) {
            Intent intent = new Intent(getActivity(), ProfilePromotionTextActivity.class);
            startActivity(intent);

        } else if (id == R.id.share) {
            Intent intent = new Intent(getActivity(), ReferalsActivity.class);
            startActivity(intent);

        } else if (id == R.id.reviewForMoney) {
            showReviewForCoins();
        } else if (id == R.id.get_real_followers) {

            // The stored private flag comes from the profile reply. A private account first sees
            // the warning dialog; other accounts go straight to the coin picker.
            if (AppPreferences.Settings.isPrivate(getApplicationContext())) {
                showPrivateDialog();
            } else {
                showCoinsPickerDialog();
            }
        } else if (id == R.id.exit) {
            // Clearing the token means the next onCreate goes straight to LoginActivity.
            AppPreferences.setToken(getApplicationContext(), null);
            AppPreferences.setRelogined(getApplicationContext(), true);
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram"));
            getActivity().startActivity(intent);
        }


        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * OK clears the stored private flag and closes the dialog without opening the picker. The
     * other button opens the coin picker anyway.
     */
    private void showPrivateDialog() {
        LayoutInflater li = getLayoutInflater();
        View content = li.inflate(R.layout.layout_dialog_private_acc_2, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(content);

        mMaterialDialog.setPositiveButton(R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.Settings.setisPrivate(getApplicationContext(), false);
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setNegativeButton(R.string.cancel_coins, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinsPickerDialog();
                mMaterialDialog.dismiss();
            }
        });

        mMaterialDialog.show();
    }

    /**
     * Fills the field with the largest follower count the balance covers, and recalculates the
     * price label whenever the text changes. Start buys only when the cost is above zero and
     * within the balance.
     */
    public void showCoinsPickerDialog() {
        LayoutInflater li = getLayoutInflater();
        View content = li.inflate(R.layout.layout_dialog_coin_picker, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);

        final EditText coinsET = (EditText) content.findViewById(R.id.coinsET);
        // This local label in the dialog hides the drawer's coinsTV field within this method.
        final TextView coinsTV = (TextView) content.findViewById(R.id.coinsTV);
        TextView descrTV = (TextView) content.findViewById(R.id.descrTV);
        descrTV.setText(R.string.how_many_fol);

        // Integer division rounds down: 95 coins gives 9. A negative balance such as -15 gives -1,
        // which is kept in countCampaign while the field shows 0 and the price is shown as 0.
        int count = coinsCount / FOLLOWER_PRICE;
        countCampaign = count;
        count = count < 0 ? 0 : count;
        coinsET.setText("" + count);
        // A number-only keyboard narrows input, but pasted or very long text can still reach the
        // parser below.
        coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
        coinsText = getResources().getString(R.string.will_be_paid) + " "
                + DeclensionManager.declension(
                (countCampaign * FOLLOWER_PRICE) < 0 ? 0 : (countCampaign * FOLLOWER_PRICE),
                getString(R.string.coin), getString(R.string.coin_2), getString(R.string.coin_5));
        coinsTV.setText(coinsText);

        mMaterialDialog.setView(content);
        coinsET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is treated as 0, and any text containing a minus sign becomes 0, so
                // negative counts never reach the parser.
                String text = "" + s;
                if (text.isEmpty()) {
                    countCampaign = 0;
                    text = "0";
                }
                if (text.contains("-")) {
                    if (text != null && !text.isEmpty()) {
                        text = "0";
                    }

                }
                // A value beyond int range, such as 3000000000, fails to parse. The user sees the
                // numbers-only toast and the dialog closes.
                try {
                    countCampaign = Integer.parseInt(text);
                    coinsText = getResources().getString(R.string.will_be_paid) + " "
                            + DeclensionManager.declension(
                            (countCampaign * FOLLOWER_PRICE),
                            getString(R.string.coin), getString(R.string.coin_2),
                            getString(R.string.coin_5));
                    coinsTV.setText(coinsText);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), R.string.only_numbers, Toast.LENGTH_LONG).show();
                    mMaterialDialog.dismiss();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mMaterialDialog.setPositiveButton(getString(R.string.start), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a balance of 95, 10 followers (100 coins) is refused and 9 followers (90
                // coins) is sent. A count of 0 is also refused. The dialog closes in every case.
                if ((countCampaign * FOLLOWER_PRICE) > coinsCount || (countCampaign * FOLLOWER_PRICE) == 0) {
                    Toast.makeText(getApplicationContext(), R.string.not_enought_coins, Toast.LENGTH_LONG).show();
                } else {
                    // Passes the coin cost, not the follower count.
                    addFollowers(countCampaign * FOLLOWER_PRICE);
                }
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setNegativeButton(getString(R.string.cancel_coins), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    /**
     * Shows the after-purchase layout with its default text and a single OK button.
     */
    public void showDialogAfterFollowers() {
        LayoutInflater li = getLayoutInflater();
        View content = li.inflate(R.layout.after_followers_layout, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(content);
        mMaterialDialog.setPositiveButton("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }


    /**
     * The parameter is a coin amount that hides the coinsCount field, which is why the balance is
     * updated through MainActivity.this. A zero amount is only logged.
     */
    public void addFollowers(int coinsCount) {
        if (coinsCount == 0) {
            L.d("followersCount = " + coinsCount);
        } else {
            DigitalOceanApi.requestPostAdvert(
                    ServerEntityBuilder.buyFollowers(getApplicationContext(), coinsCount), "buyFollowers",
                    new DigitalOceanApi.OnServerListener() {
                        @Override
                        public void success(JSONObject jsonObject) {
                            L.d("added successfully json = " + jsonObject);
                            if (jsonObject != null && jsonObject.has("response")) {
                                try {
                                    // Replies 1 and 2 count as success. Only then is the local
                                    // balance reduced; the drawer label keeps the old number until
                                    // the next getMyCounters reply.
                                    if (jsonObject.getInt("response") == 1 || jsonObject.getInt("response") == 2) {
                                        showDialogAfterFollowers();
                                        MainActivity.this.coinsCount = MainActivity.this.coinsCount - coinsCount;
                                    } else {
                                        Toast.makeText(getApplicationContext(), R.string.err, Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void failure() {

                        }
                    }
            );
        }
    }

    /**
     * Adds the four unread counters of every Favorite row and appends the total to the history
     * menu title. A total of 0 leaves the title plain.
     */
    private void setNoReadHistory() {
        try {
            RealmResults<Favorite> realmResults = realm.where(Favorite.class).findAll();
            int countNoRead = 0;
            if (realmResults != null && !realmResults.isEmpty()) {
                for (Favorite favorite : realmResults) {
                    countNoRead += favorite.getNotReadFollowers() + favorite.getNotReadFollows()
                            + favorite.getNotReadMedia() + favorite.getNotReadPage();
                }
            }

            MenuItem element = navigationView.getMenu().findItem(R.id.history);
            String count = countNoRead == 0 ? "" : Integer.toString(countNoRead);
            // The count is placed after three spaces and followed by one space. For a count of
            // "12", the title ends in "   12 ".
            String s = getResources().getString(R.string.menu_history) + "   " + count + " ";

            if (count.isEmpty()) {
                element.setTitle(s);
            } else {
                SpannableString sColored = new SpannableString(s);
                // The span starts count length + 2 characters from the end, so it covers one space
                // before the number, the number and the trailing space. For "12" it highlights the
                // last four characters, " 12 ".
                sColored.setSpan(new BackgroundColorSpan(Color.GRAY), s.length() - count.length() - 2, s.length(), 0);
                sColored.setSpan(new ForegroundColorSpan(Color.WHITE), s.length() - count.length() - 2, s.length(), 0);
                element.setTitle(sColored);
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // realm is set only in initDrawer, so on the paths that finish early it is null; the
        // exception from closing it is swallowed.
        try {
            realm.close();
        } catch (Exception e) {
        }
    }
}
