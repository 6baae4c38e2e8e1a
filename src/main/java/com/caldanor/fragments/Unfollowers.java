/*
 * Shows the accounts the signed-in user follows who do not follow back, and lets the user unfollow
 * them one at a time or in batches of up to fifty from the top or bottom of the list. On start it
 * reads the active account name from shared preferences, loads that account's cookies and unfollow
 * history, then either reuses the following and follower lists cached in AppContext or pages
 * through both from the network, followings first and then followers. The difference goes into
 * data, which the adapter shows and which search rebuilds from a snapshot. Each unfollow is an
 * HMAC-signed POST. A success records history and removes the row, and during a batch the row's
 * slide-out animation end starts the next request. Logout clears the account's stored state and
 * relaunches the app.
 */
package com.caldanor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.follow.follower.for_.instagram.R;
import com.caldanor.dataprovider.FollowersData;
import com.caldanor.dataprovider.FollowingsData;
import com.caldanor.dataprovider.NonFollowingFollowersData;
import com.caldanor.dataprovider.UnfollowingHistoryData;
import com.caldanor.instalogin.AppContext;
import com.caldanor.instalogin.LoginActivity;
import com.caldanor.instalogin.LoginActivityNew;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
import com.caldanor.instaunfollower.DrawerActivity;
import com.caldanor.instaunfollower.UnfollowingHistory;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.like.CircleView;
import com.like.DotsView;
import com.like.LikeButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.content.Context.MODE_PRIVATE;
import static com.caldanor.utils.InstaConstants.SECRET_KEY;
import static com.caldanor.utils.InstaConstants.USER_AGENT;
import static java.util.Locale.getDefault;

public class Unfollowers extends Fragment implements SearchView.OnQueryTextListener, Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener, View.OnClickListener {


    /**
     * Progress text such as "Fetching Followings : 201" while pages load. Only
     * startShowingProgress makes it visible, so the cached path started by startShowingProgressNew
     * shows the spinner alone.
     */
    TextView counterView;
    /**
     * Spinner image. Its background must be an AnimationDrawable, because initViews casts it, and
     * it is rotated by animRotate while that drawable plays its frames.
     */
    ImageView loader;


    /**
     * Rotation from R.anim.rotate. This fragment is its listener, so starting it also starts
     * animationDrawable through onAnimationStart.
     */
    Animation animRotate;
    AnimationDrawable animationDrawable;


    /**
     * Rows on screen: following accounts whose id is not among the followers. The adapter reads
     * this list directly, filter rewrites it in place from the adapter snapshot, and every
     * unfollow removes from it, so positions shift after each change.
     */
    List<NonFollowingFollowersData> data;
    /**
     * Full following list, from paging or from the AppContext cache. Successful unfollows remove
     * entries from it, and it is written back to AppContext so later diffs leave those accounts
     * out.
     */
    List<FollowingsData> followingsData;
    /**
     * Full follower list, compared by id against followingsData to build data.
     */
    List<FollowersData> followersData;
    /**
     * Ids queued for the running bulk pass. The pass reads them in order through unfollowCounter,
     * and the list is cleared when a pass starts and when it ends or fails.
     */
    List<String> unfollowUser;
    /**
     * One shared slide-out animation used for every removed row. Its listener, set in
     * getLoginCookies, refreshes the list and moves a bulk pass on to the next id.
     */
    Animation deleteAnimation;

    /**
     * Null until the first non-empty result arrives, and set back to null by refresh. Every use
     * below checks for null first.
     */
    InstaUnfollowerAdapter adapter;
    IGListView unfollowerList;
    /**
     * Session cookies rebuilt from cookiePref. Each OkHttp client in this class sends this same
     * list, and cookies returned by responses are dropped.
     */
    List<Cookie> cookies;

    /**
     * Base of every endpoint used here. Paths are appended with a trailing slash, e.g.
     * "friendships/<id>/following/".
     */
    String BASE_URL = "https://i.instagram.com/api/v1/";
    /**
     * Base names for per-account preference files. Each is joined with "_" and the account name
     * lowercased and trimmed, so "LOGIN" with account "UserA " opens "LOGIN_usera" and each
     * account keeps separate files.
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";

    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    private final String FAV_UNFAV_USER_BASE_FLAG = "FAV_UNFAV_USER";

    private final String UNFOLLOW_USER_BASE_FLAG = "UNFOLLOW_HISTORY";
    SharedPreferences favUnfavPref;
    SharedPreferences loginPref;
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;
    SharedPreferences unfollowHistoryPref;
    SharedPreferences recentUnfollowersPref;
    SharedPreferences recentUnfollowersPrefShow;

    /**
     * Shared by all accounts and not suffixed. Its TOTAL_USER key holds a JSON array of stored
     * account names. currentUser below holds the active name under CURRENT_USER.
     */
    SharedPreferences totalUserInfo;
    SharedPreferences currentUser;

    /**
     * Application object cast to AppContext in FetchUnfollowersData.onPreExecute. It caches the
     * lists and their completion flags beyond this fragment's lifetime. It is null before that
     * task starts, and every use except the bulk-pass endings checks for null.
     */
    AppContext app;
    /**
     * Running count shown while paging. It starts at 1, adds each page's size and goes back to 1
     * after each list completes, so pages of 200 and 150 show 201 and then 351.
     */
    int counter = 1;
    /**
     * Index into unfollowUser of the id being unfollowed. getView also reads it to label that row
     * "unfollowing" and the rest of the queue "pending".
     */
    int unfollowCounter = 0;

    RelativeLayout history;
    Toolbar toolbar;
    LinearLayout retryContainer;

    /**
     * isUnfollowTop and isUnfollowBottom are set while a top or bottom pass runs, and the
     * deleteAnimation listener reads them to continue. isSingleUnfollow is set while one row's
     * request is outstanding. Any of the three blocks item clicks and long clicks.
     */
    boolean isUnfollowTop = false;
    boolean isUnfollowBottom = false;
    boolean isSingleUnfollow = false;


    /**
     * Unfollow records. They are restored from UNFOLLOWING_HISTORY JSON in unfollowHistoryPref,
     * appended on each success, and the whole list is rewritten on save.
     */
    List<UnfollowingHistoryData> historyData;


    RelativeLayout unfollow_top, unfollow_bottom;

    /**
     * Last lastItem value for which the scroll listener ran its end-of-list branch. It changes
     * only when the list length at the bottom changes.
     */
    private int preLast;
    /**
     * Opened only in logoutUser, where both per-account files are cleared.
     */
    private final String RECENT_PREF_BASE_FLAG = "REC_UF_MAIN";
    private final String RECENT_PREF_SHOW_BASE_FLAG = "REC_UF";


    /**
     * Creates the fragment with someInt in its argument bundle. onCreate calls getArguments() on
     * the result, so a fragment created with the bare constructor has no bundle for onCreate to
     * read.
     */
    public static Unfollowers newInstance(int someInt) {
        Unfollowers fragment = new Unfollowers();
        Bundle bundle = new Bundle();
        bundle.putInt("someInt", someInt);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the value back, with 3 as the default when the key is absent.
        int someInt = getArguments().getInt("someInt", 3);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflates without attaching, as Fragment requires. Views are looked up later in
        // onViewCreated.
        return inflater.inflate(R.layout.unfollowers, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before onActivityCreated, because getLoginCookies starts a task whose onPreExecute
        // uses loader and whose results use the list and counter views.
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar must be fetched before getLoginCookies, since loading sets its title to the
        // row count.
        setupToolbar();
        // Enables the search and refresh menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
        // Starts loading, or logs out when no account is active.
        getLoginCookies();
    }

    private void setupToolbar() {
        // The host activity must be DrawerActivity, or this cast throws. The toolbar belongs to
        // that activity, and this fragment overwrites its title with the row count.
        toolbar = ((DrawerActivity) getActivity()).getDrawerToolbar();
        toolbar.setTitle(getResources().getString(R.string.unfollowers_label));
    }

    private void initViews(View view) {
        unfollowerList = (IGListView) view.findViewById(R.id.unfollowerList);
        unfollowerList.setOnItemClickListener(this);
        unfollowerList.setOnItemLongClickListener(this);


        // Scroll handling for top and end of the list. The end check below fires at most once per
        // list length because of preLast.
        unfollowerList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (firstVisibleItem == 0) {
                    if (listIsAtTop()) {
                        if (isUnfollowBottom || isUnfollowTop) {
                        }
                    }
                }
                // One past the last visible position. It equals totalItemCount exactly when the
                // last row is on screen, e.g. first visible 40 and 10 visible out of 50 rows gives
                // 50.
                int lastItem = firstVisibleItem + visibleItemCount;
                if (lastItem == totalItemCount) {
                    if (preLast != lastItem) { //to avoid multiple calls for last item
                        preLast = lastItem;
                        if (isUnfollowBottom || isUnfollowTop) {
                        }
                    }
                }


            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });


        // Loader, counter text, history button and both batch buttons are found here. The three
        // buttons share this fragment's onClick.
        loader = (ImageView) view.findViewById(R.id.loader);
        // Loaded with the application context. This fragment listens to it so the frame animation
        // starts with the rotation.
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        // The cast needs the loader's background to be an AnimationDrawable. stopShowingProgress
        // stops it again.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        counterView = (TextView) view.findViewById(R.id.counterView);
        history = (RelativeLayout) view.findViewById(R.id.history);
        history.setOnClickListener(this);
        unfollow_top = (RelativeLayout) view.findViewById(R.id.unfollow_top);
        unfollow_top.setOnClickListener(this);
        unfollow_bottom = (RelativeLayout) view.findViewById(R.id.unfollow_bottom);
        unfollow_bottom.setOnClickListener(this);

        retryContainer = (LinearLayout) view.findViewById(R.id.retryContainer);
        // Stays hidden until a page request fails or a page cannot be parsed.
        retryContainer.setVisibility(View.INVISIBLE);
        Button retry = (Button) view.findViewById(R.id.retry);
        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryContainer.setVisibility(View.INVISIBLE);
                // Retry restarts paging from the first following page. The list view and adapter
                // are left as they are until a new adapter is set.
                fetchSelfUnfollowers();
            }
        });

        setupAdd(view);


    }

    /**
     * Reports the list at its top by pixels, not by position: true with no children, otherwise
     * only when child 0's top edge sits at 0.
     */
    private boolean listIsAtTop() {
        if (unfollowerList.getChildCount() == 0) return true;
        return unfollowerList.getChildAt(0).getTop() == 0;
    }


    /**
     * Opens the active account's preferences, rebuilds cookies, creates fresh lists, wires
     * deleteAnimation, restores history and starts FetchUnfollowersData. Without a stored
     * CURRENT_USER it shows an error and calls logoutUser, which then takes its no-account branch.
     * Nothing happens while the fragment is detached.
     */
    private void getLoginCookies() {
        if (getActivity() != null) {

            // CURRENT_USER is both the file name and the key holding the active account name.
            currentUser = getActivity().getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
            String saveCurrentUser = currentUser.getString("CURRENT_USER", null);
            if (saveCurrentUser != null) {
                // The name is lowercased with the default locale and trimmed, the same transform
                // logoutUser uses, so both open the same files.
                loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + saveCurrentUser.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
                cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + saveCurrentUser.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
                accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + saveCurrentUser.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
                favUnfavPref = getActivity().getSharedPreferences(FAV_UNFAV_USER_BASE_FLAG + "_" + saveCurrentUser.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
                unfollowHistoryPref = getActivity().getSharedPreferences(UNFOLLOW_USER_BASE_FLAG + "_" + saveCurrentUser.toLowerCase(getDefault()).trim(), MODE_PRIVATE);

                // Replaces any previous cookie list. The OkHttp cookie jars read this field when
                // each request is sent.
                cookies = new ArrayList<>();
                // A missing count defaults to -1, so the loop runs zero times and requests go out
                // without cookies. Stored cookies sit under keys "0", "1", … up to count-1.
                int cookiesCount = cookiePref.getInt("cookie_count", -1);
                for (int i = 0; i < cookiesCount; i++) {
                    try {
                        // Each stored string is parsed against the API host URL, so that host
                        // supplies the cookie's domain and path defaults.
                        Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString("" + i, ""));
                        cookies.add(cookie);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

                // New lists every time the view is set up. The adapter is later built over this
                // same data instance, and every later change mutates it in place.
                followingsData = new ArrayList<>();
                followersData = new ArrayList<>();
                data = new ArrayList<>();
                unfollowUser = new ArrayList<>();
                historyData = new ArrayList<>();
                // Loaded with the activity context. A single instance is started on whichever row
                // view is removed.
                deleteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_right);
                deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // This listener is also how a bulk unfollow moves on. Each removed row's
                        // slide-out animation ends here: the list is refreshed, and the isUnfollowTop
                        // or isUnfollowBottom flag picks which queue step runs next. With
                        // neither flag set, as after a single unfollow, it only refreshes the list.
                        // Clearing those flags before the animation ends therefore stops the queue
                        // at that row.
                        if (adapter != null) {
                            System.out.println("NotifyDataSetChanged...");
                            adapter.notifyDataSetChanged();
                        }
                        if (isUnfollowTop) {
                            unFollowUserMainThread(unfollowCounter);
                        } else if (isUnfollowBottom) {
                            unFollowUserMainThreadBottom(unfollowCounter);

                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Restores saved history, so new records are appended after old ones and the next
                // save writes all of them.
                Gson gson = new Gson();
                String historyDataJson = unfollowHistoryPref.getString("UNFOLLOWING_HISTORY", null);
                if (historyDataJson != null) {
                    UnfollowingHistoryData[] data = gson.fromJson(historyDataJson, UnfollowingHistoryData[].class);
                    Collections.addAll(historyData, data);
                }
                // Runs the cached-data check off the main thread. If the cache is incomplete, it
                // hands over to the network fetch.
                new FetchUnfollowersData().execute();


            } else {
                // No active account: the user is told, then logoutUser clears all stored
                // preferences and restarts at login.
                Toast toast = Toast.makeText(getActivity(),
                        getResources().getString(R.string.error_logout),
                        Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
                logoutUser();
            }

        }


    }

    /**
     * Decides between cached and fresh data. onPreExecute runs on the UI thread and sets app and
     * the spinner. doInBackground builds data from AppContext when both lists are marked complete,
     * and otherwise posts fetchSelfUnfollowers to the UI thread.
     */
    private class FetchUnfollowersData extends AsyncTask<Void, Void, Void> {

        /**
         * Runs before doInBackground, so app is set before the background check reads it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            app = (AppContext) getActivity().getApplicationContext();
            startShowingProgressNew();
        }

        /**
         * Runs on a worker thread, so every view change inside it is posted with runOnUiThread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (app != null) {
                boolean isFollowingFetchingCompleted = app.isFollowingDataFetchingCompleted();
                boolean isFollowersFetchingCompleted = app.isFollowersDataFetchingCompleted();
                // Both flags are set only when fetchFollowings and fetchFollowers reach their last
                // page, so the cache is used only after a full pass over both lists.
                if (isFollowingFetchingCompleted && isFollowersFetchingCompleted) {
                    if (followingsData != null) {
                        followingsData.clear();
                    }
                    if (followersData != null) {
                        followersData.clear();
                    }

                    // The fields now point at the lists held by AppContext. Later removals from
                    // followingsData are pushed back through setFollowingsData.
                    followingsData = app.getFollowingsData();
                    followersData = app.getFollowersData();
                    // Ids in following that match no follower id become rows, in following order.
                    // E.g. following [1,2,3] and followers [2] gives rows 1 and 3. A null follower
                    // entry is skipped instead of compared.
                    for (int j = 0; j < followingsData.size(); j++) {
                        String id = followingsData.get(j).getId();
                        boolean isFollower = false;
                        for (int i = 0; i < followersData.size(); i++) {
                            // isFollower keeps false unless a match breaks the loop, so the else
                            // branch does not change the outcome.
                            if (followersData.get(i) != null) {
                                String userId = followersData.get(i).getId();
                                if (id.equals(userId)) {
                                    isFollower = true;
                                    break;
                                } else {
                                    isFollower = false;
                                }
                            }
                        }
                        if (!isFollower) {
                            String uId = followingsData.get(j).getId();
                            String userName = followingsData.get(j).getUserName();
                            String fullName = followingsData.get(j).getFullName();
                            String profilePicUrl = followingsData.get(j).getProfilePicUrl();
                            NonFollowingFollowersData fdata = new NonFollowingFollowersData();
                            fdata.setId(uId);
                            fdata.setUserName(userName);
                            fdata.setFullName(fullName);
                            fdata.setProfilePicUrl(profilePicUrl);
                            data.add(fdata);
                        }
                    }

                    // Titles are built from the current data size, e.g. 12 rows gives "<label>
                    // (12)". The string resource is used while the fragment is visible and a fixed
                    // English text otherwise.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isVisible is false while the fragment is hidden or detached.
                                if (isVisible()) {
                                    String label = getResources().getString(R.string.unfollowers_label);
                                    String totalCount = label + " (" + data.size() + ")";
                                    toolbar.setTitle(totalCount);
                                } else {
                                    String totalCount = "Don't Follow Back (" + data.size() + ")";
                                    toolbar.setTitle(totalCount);
                                }
                                stopShowingProgress();

                            }
                        });
                    }

                    // Called from this worker thread. setupInstaUnfollowerAdapter posts its own
                    // view work to the UI thread.
                    setupInstaUnfollowerAdapter();
                } else {
                    // Cache incomplete: paging is started on the UI thread, because
                    // fetchSelfUnfollowers touches views.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopShowingProgress();
                                fetchSelfUnfollowers();
                            }
                        });
                    }
                }
            } else {
                // With no AppContext the cache cannot be read, so the network path is taken.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            fetchSelfUnfollowers();
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * Starts the chain fetchFollowings → fetchFollowers → diff → setupInstaUnfollowerAdapter. Each
     * step runs from the previous network callback.
     */
    private void fetchSelfUnfollowers() {
        // The account's own numeric id from login. A missing value gives "" and so a path with an
        // empty id segment.
        String userId = loginPref.getString("user_id", "");
        System.out.println("fetch Self Unfollowers");
        // A refresh or retry fetches every page again, so both lists start empty.
        followingsData = new ArrayList<>();
        followersData = new ArrayList<>();
        startShowingProgress();
        // A null maxId requests the first page without paging parameters.
        fetchFollowings(userId, null);
    }

    /**
     * Spinner only, for the cached path where no page counts are shown.
     */
    private void startShowingProgressNew() {
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    /**
     * Spinner plus counter text, for network paging.
     */
    private void startShowingProgress() {
        counterView.setVisibility(View.VISIBLE);
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    /**
     * Called when loading ends in every way shown: completion, failed request, unreadable page or
     * a "fail" status. It stops both the rotation and the frame animation and hides the counter.
     */
    private void stopShowingProgress() {
        animationDrawable.stop();
        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
        counterView.setVisibility(View.INVISIBLE);
    }

    /**
     * Loads one page of the accounts userId follows and calls itself with next_max_id until
     * big_list is false. Then it records completion and starts fetchFollowers. Later pages add
     * max_id and rank_token, e.g. userId "42" and uuid "u" give rank_token "42_u".
     */
    private void fetchFollowings(final String userId, String maxId) {
        String uuid = loginPref.getString("uuid", "");
        String rankToken = userId + "_" + uuid;
        String url;
        // Only the first page omits query parameters. Later pages also send the signature key
        // version and rank token.
        if (maxId == null) {
            url = BASE_URL + "friendships/" + userId + "/following/";
        } else {
            url = BASE_URL + "friendships/" + userId + "/following/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // A new client per page. Its jar sends the shared cookies and drops any set by the
        // response.
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }
                })
                .build();

        // The same header set is used for the follower pages. Connection close asks the server not
        // to keep the socket open.
        Request request = new Request.Builder()
                .header("User-Agent", USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();

        // enqueue returns at once, and callbacks run on an OkHttp worker thread. Views are touched
        // only inside runOnUiThread, and getActivity() checks skip UI work once the fragment is
        // detached.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {

                // When detached, a failure is dropped silently and the retry is not shown.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            System.out.println("Exception : " + e.getMessage());
                            retryContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole page is read into a string before parsing.
                final ResponseBody body = response.body();
                String json = body.string();
                System.out.println("JSON RESPONSE : " + json);
                try {
                    // The reply must be a JSON object. Anything else throws JSONException and goes
                    // to onFailure.
                    JSONObject responseObj = new JSONObject(new String(json));
                    // A status containing "fail" is handled as an expired session, and logoutUser
                    // runs on the UI thread. The parsing below still runs on the same reply.
                    if (responseObj.has("status")) {
                        String status = responseObj.getString("status");
                        if (status.contains("fail")) {

                            if (getActivity() != null) {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        stopShowingProgress();
                                        logoutUser();
                                    }
                                });
                            }
                        }
                    }
                    // Each user needs pk, username, full_name and profile_pic_url. A missing key
                    // throws JSONException, which ends paging with the retry shown.
                    JSONArray array = responseObj.getJSONArray("users");
                    System.out.println("Following users : " + array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("pk");
                        String userName = obj.getString("username");
                        String fullName = obj.getString("full_name");
                        String profilePicUrl = obj.getString("profile_pic_url");
                        FollowingsData data = new FollowingsData();
                        data.setId(id);
                        data.setUserName(userName);
                        data.setFullName(fullName);
                        data.setProfilePicUrl(profilePicUrl);
                        followingsData.add(data);
                    }
                    // E.g. counter 1 plus a page of 200 shows 201.
                    counter += array.length();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                counterView.setText("Fetching Followings : " + counter);
                            }
                        });
                    }
                    // big_list true means another page exists. next_max_id must then be present,
                    // or getString throws.
                    boolean isNext = responseObj.getBoolean("big_list");
                    System.out.println("following big_list : " + isNext);
                    if (isNext) {
                        // The cursor for the next page. Passing it back is the only way paging
                        // advances.
                        String next_max_id = responseObj.getString("next_max_id");
                        if (body != null) {
                            body.close();
                        }
                        // Each next page is requested from inside this callback. enqueue returns
                        // at once, so the call stack does not grow with the number of pages.
                        fetchFollowings(userId, next_max_id);
                    } else {
                        // The completed list and its flag go to AppContext first, so a later
                        // FetchUnfollowersData can skip the network for followings.
                        if (app != null) {
                            app.setFollowingDataFetchingCompleted(true);
                            app.setFollowingsData(followingsData);
                        }
                        // A static flag on DrawerActivity, set alongside the AppContext flag.
                        DrawerActivity.IS_FOLLOWING_LIST_FETCHING_COMPLETED = true;
                        counter = 1;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setText("Fetching Followings Completed ..");
                                }
                            });
                        }

                        if (body != null) {
                            body.close();
                        }


                        // Followers are fetched only after followings finish, because the diff
                        // needs both complete lists.
                        fetchFollowers(userId, null);


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A page that cannot be read ends the fetch as a network failure does, with
                    // the retry shown.
                    onFailure(call, new IOException(e));
                }

            }
        });

    }

    /**
     * With an active account it clears that account's login, cookie, account-info and two
     * recent-unfollower files, removes the name from TOTAL_USER, makes the first remaining name
     * active or clears both lists, resets the AppContext cache and relaunches the app's launch
     * activity. Favourite and history files are left in place. Without an active account it
     * deletes every preferences file, schedules LoginActivityNew and ends the process.
     */
    private void logoutUser() {

        // currentUser must already be opened by getLoginCookies, because the name is read from it
        // here.
        String currentUserName = currentUser.getString("CURRENT_USER", null);
        if (currentUserName != null) {
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(getDefault()).trim(), MODE_PRIVATE);
            recentUnfollowersPref = getActivity().getSharedPreferences(RECENT_PREF_BASE_FLAG + "_" + currentUserName.toLowerCase(getDefault()).trim(), MODE_PRIVATE);

            recentUnfollowersPrefShow = getActivity().getSharedPreferences(RECENT_PREF_SHOW_BASE_FLAG + "_" + currentUserName.toLowerCase(getDefault()).trim(), MODE_PRIVATE);

            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO", MODE_PRIVATE);


            // commit writes synchronously, so the files are empty before the relaunch below.
            loginPref.edit().clear().commit();
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();
            recentUnfollowersPref.edit().clear().commit();
            recentUnfollowersPrefShow.edit().clear().commit();


            // The account list update and the relaunch below run only when TOTAL_USER exists.
            String totalUserInfoList = totalUserInfo.getString("TOTAL_USER", null);
            if (totalUserInfoList != null) {
                Gson gson = new Gson();
                // TOTAL_USER is a JSON array of account names, e.g. ["usera","userb"].
                String[] totalUser = gson.fromJson(totalUserInfoList, String[].class);
                List<String> totalUsers = new ArrayList<>();
                Collections.addAll(totalUsers, totalUser);
                // TOTAL_USER [usera, userb] with current usera becomes [userb], and userb becomes
                // current. Removing the last account clears both CURRENT_USER and TOTAL_USER.
                // The stored name is lowercased and trimmed after a switch, so entries are
                // compared in that form.
                for (int i = totalUsers.size() - 1; i >= 0; i--) {
                    if (totalUsers.get(i).toLowerCase(getDefault()).trim().equals(currentUserName.toLowerCase(getDefault()).trim())) {
                        totalUsers.remove(i);
                    }
                }
                // The shortened list is saved before a new active account is chosen from it.
                String totalUserJson = gson.toJson(totalUsers);

                SharedPreferences.Editor editor = totalUserInfo.edit();
                editor.putString("TOTAL_USER", totalUserJson);
                editor.commit();
                // The first remaining name becomes active and is stored lowercased and trimmed.
                if (totalUsers.size() > 0) {
                    System.out.println("After Logout Switching to Existing User");
                    String newUserName = totalUsers.get(0);
                    System.out.println("newUser : " + newUserName);
                    SharedPreferences.Editor editor1 = currentUser.edit();
                    editor1.putString("CURRENT_USER", newUserName.toLowerCase(getDefault()).trim());
                    editor1.commit();
                } else {
                    currentUser.edit().clear().commit();
                    totalUserInfo.edit().clear().commit();
                }

                // Drops the cached lists and completion flags, so the next account starts with a
                // network fetch.
                if (app != null) {
                    app.clearFollowingsData();
                    app.clearFollowersData();
                    app.setFollowersDataFetchingCompleted(false);
                    app.setFollowingDataFetchingCompleted(false);
                }

                // The package's own launch intent. CLEAR_TOP removes activities above it if it is
                // already on the stack.
                Intent i = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        } else {
            // No active name: every file in the app's shared_prefs directory is deleted, removing
            // every account's stored state at once.
            Toast toast = Toast.makeText(getActivity(),
                    getResources().getString(R.string.error_logout),
                    Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();

            File dir = new File("/data/data/com.talmetec.follow.follower.for.instagram/shared_prefs/");
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
            // Restart the app on the login screen shortly after exiting
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            // This id only identifies the PendingIntent. FLAG_CANCEL_CURRENT cancels an earlier
            // one with the same id before creating it.
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm 100 ms ahead opens the login screen after System.exit has ended this
            // process.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);

        }
    }

    /**
     * Loads followers page by page, like fetchFollowings but without the status check. After the
     * last page it caches the list, builds data from the diff of both lists and sets up the
     * adapter.
     */
    private void fetchFollowers(final String userId, String maxId) {
        String uuid = loginPref.getString("uuid", "");
        String rankToken = userId + "_" + uuid;
        String url;
        if (maxId == null) {
            url = BASE_URL + "friendships/" + userId + "/followers/";
        } else {
            url = BASE_URL + "friendships/" + userId + "/followers/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        OkHttpClient client = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return cookies;
                    }
                })
                .build();

        Request request = new Request.Builder()
                .header("User-Agent", USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();

        // Callbacks run on an OkHttp worker thread, as with followings.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                // A failure keeps the followers fetched so far, and retry starts over from the
                // first following page.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopShowingProgress();
                            retryContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final ResponseBody body = response.body();
                String json = body.string();
                try {
                    JSONObject responseObj = new JSONObject(new String(json));
                    // A reply without a users array throws JSONException and goes to onFailure.
                    JSONArray array = responseObj.getJSONArray("users");
                    System.out.println("Followers users : " + array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String id = obj.getString("pk");
                        String userName = obj.getString("username");
                        String fullName = obj.getString("full_name");
                        String profilePicUrl = obj.getString("profile_pic_url");
                        FollowersData data = new FollowersData();
                        data.setId(id);
                        data.setUserName(userName);
                        data.setFullName(fullName);
                        data.setProfilePicUrl(profilePicUrl);
                        followersData.add(data);
                    }
                    counter += array.length();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String fetchedLabel = getResources().getString(R.string.fetching_followers);

                                counterView.setText(fetchedLabel + " " + counter);
                            }
                        });
                    }


                    // Same paging rule: big_list true means next_max_id must be present.
                    boolean isNext = responseObj.getBoolean("big_list");
                    if (isNext) {
                        String next_max_id = responseObj.getString("next_max_id");
                        if (body != null) {
                            body.close();
                        }
                        fetchFollowers(userId, next_max_id);
                    } else {
                        // The counter is reset before the completion messages, ready for the next
                        // fetch.
                        counter = 1;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setText("Fetching Followers Completed ..");
                                }
                            });
                        }
                        // The follower cache is completed here, so both AppContext flags are now
                        // true for later FetchUnfollowersData runs.
                        if (app != null) {
                            app.setFollowersDataFetchingCompleted(true);
                            app.setFollowersData(followersData);
                        }
                        DrawerActivity.IS_FOLLOWERS_LIST_FETCHING_COMPLETED = true;
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setText("Finding Unfollowers");
                                }
                            });
                        }
                        // Cleared in place instead of replaced, because the adapter and any later
                        // adapter read this same list instance.
                        if (data != null) {
                            data.clear();
                        }
                        // Same diff as the cached path, e.g. following [5,6,7] and followers [6]
                        // leaves rows 5 and 7.
                        for (int j = 0; j < followingsData.size(); j++) {
                            String id = followingsData.get(j).getId();
                            boolean isFollower = false;
                            for (int i = 0; i < followersData.size(); i++) {
                                if (followersData.get(i) != null) {
                                    String userId = followersData.get(i).getId();
                                    if (id.equals(userId)) {
                                        isFollower = true;
                                        break;
                                    } else {
                                        isFollower = false;
                                    }
                                }
                            }
                            if (!isFollower) {
                                String uId = followingsData.get(j).getId();
                                String userName = followingsData.get(j).getUserName();
                                String fullName = followingsData.get(j).getFullName();
                                String profilePicUrl = followingsData.get(j).getProfilePicUrl();
                                NonFollowingFollowersData fdata = new NonFollowingFollowersData();
                                fdata.setId(uId);
                                fdata.setUserName(userName);
                                fdata.setFullName(fullName);
                                fdata.setProfilePicUrl(profilePicUrl);
                                data.add(fdata);
                            }
                        }
                        // The title shows the row count, e.g. 3 rows gives "<label> (3)".
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (isVisible()) {
                                        String label = getResources().getString(R.string.unfollowers_label);
                                        String totalCount = label + " (" + data.size() + ")";
                                        toolbar.setTitle(totalCount);
                                    } else {
                                        String totalCount = "Don't Follow Back (" + data.size() + ")";
                                        toolbar.setTitle(totalCount);
                                    }
                                }
                            });
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    counterView.setText("Finding Unfollowers completed");
                                }
                            });
                        }


                        if (body != null) {
                            body.close();
                        }

                        // Runs on the OkHttp thread. The method posts its own view changes.
                        setupInstaUnfollowerAdapter();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A page that cannot be read ends the fetch as a network failure does, with
                    // the retry shown.
                    onFailure(call, new IOException(e));
                }

            }
        });
    }

    /**
     * Called from worker threads. With rows, it posts a new adapter that snapshots data and shows
     * the list. With no rows, it only stops the spinner, so after a refresh the list stays hidden
     * and without an adapter.
     */
    private void setupInstaUnfollowerAdapter() {
        // Zero rows means nobody to show, and no adapter is created.
        if (data.size() > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        unfollowerList.setVisibility(View.VISIBLE);
                        adapter = new InstaUnfollowerAdapter();
                        unfollowerList.setAdapter(adapter);
                    }
                });
            }

        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                    }
                });
            }

        }

    }


    /**
     * Row adapter over the fragment's data. copyList is a snapshot used to rebuild data for
     * search, and the interpolators time the favourite burst animation on each row.
     */
    private class InstaUnfollowerAdapter extends BaseAdapter {

        /**
         * The interpolators are created once per adapter and shared by every row's burst. The
         * overshoot tension of 4 gives the icon its pop past full size.
         */
        private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

        /**
         * Search snapshot. Only the constructor and updateCopyList change it.
         */
        private List<NonFollowingFollowersData> copyList = new ArrayList<>();


        /**
         * Copies the entries of data as they stand when the adapter is built. Later filters
         * rebuild data from this copy.
         */
        public InstaUnfollowerAdapter() {
            copyList.addAll(data);
        }

        /**
         * Also drops an unfollowed account from the snapshot, so clearing the search does not
         * bring its row back. Every snapshot entry whose id equals userId is removed.
         */
        public void updateCopyList(String userId) {

            // The iterator's remove is used so entries can be dropped while walking the list.
            Iterator<NonFollowingFollowersData> iterator = copyList.iterator();
            while (iterator.hasNext()) {
                NonFollowingFollowersData obj = iterator.next();
                String localId = obj.getId();
                if (localId.equals(userId)) {
                    iterator.remove();
                }
            }
        }


        /**
         * Rebuilds the fragment's data in place from the snapshot, keeping rows whose username
         * contains the text regardless of case, e.g. "ab" matches "xAbY". Snapshot order is kept.
         * Because data itself changes, positions used by open unfollows move too.
         */
        public void filter(String charText) {

            data.clear();
            // Empty text restores every snapshot row.
            if (charText.isEmpty()) {
                data.addAll(copyList);
                notifyDataSetChanged();

            } else {
                // toLowerCase without arguments uses the default locale for both sides.
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).getUserName().toLowerCase().contains(charText.toLowerCase())) {
                        data.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();

            }

        }

        @Override
        public int getCount() {
            // The count comes from the fragment's live data, so removals show after
            // notifyDataSetChanged.
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }


        @Override
        public long getItemId(int position) {
            // The row id is its position, so ids change whenever rows are removed or filtered.
            return position;
        }

        /**
         * Holds the holder of the row bound most recently. Listeners below capture position
         * instead of this field.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row inflates and caches its views in a ViewHolder tag. A recycled row reuses
            // them, so every property set below must be set on every bind.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.unfollowers_list_row, parent, false);
                holder.profileImage = (CircleImageViewNew) convertView.findViewById(R.id.profileImage);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.fullName = (TextView) convertView.findViewById(R.id.fullName);
                holder.unfollow = (Button) convertView.findViewById(R.id.unfollow);
                holder.imageview_animated_selector = (ImageView) convertView.findViewById(R.id.imageview_animated_selector);
                holder.profileImageContainer = (RelativeLayout) convertView.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = (LikeButton) convertView.findViewById(R.id.favouriteBtn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A row asked for past the end of data is returned unbound.
            if (position >= data.size()) {
                return convertView;
            }

            // Glide shows the login icon when the URL is null or loading fails.
            Glide.with(((DrawerActivity) getActivity()))
                    .load(data.get(position).getProfilePicUrl())
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);


            holder.userName.setText("@" + data.get(position).getUserName());
            String fullName = data.get(position).getFullName();
            // A null or empty full name shows the username instead.
            if (fullName == null) {
                holder.fullName.setText(data.get(position).getUserName());
            } else if (fullName.isEmpty() || fullName.length() == 0) {
                holder.fullName.setText(data.get(position).getUserName());
            } else {
                holder.fullName.setText(data.get(position).getFullName());
            }


            // Rebuilt on every bind with that bind's position. Clicks are ignored while a single
            // unfollow is outstanding.
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Blocks a second single unfollow until the first request's callback clears
                    // the flag.
                    if (!isSingleUnfollow) {
                        // Checked again because rows may have been removed since this row was
                        // bound.
                        if (position >= data.size()) {
                            return;
                        }
                        Button clickBtn = (Button) v;
                        clickBtn.setText(getResources().getString(R.string.unfollowing));
                        isSingleUnfollow = true;
                        // The id is read at click time from the current data.
                        String userId = data.get(position).getId();
                        unFollowUser(userId, position);
                    }

                }
            });

            // Toggles only the view's activated state, which its drawable can reflect.
            holder.imageview_animated_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setActivated(!v.isActivated());
                }
            });


            // Sets the heart's visibility from the stored favourites, then replays the burst:
            // outer circle 0–250 ms, inner circle 200–400 ms, icon 250–600 ms, dots 50–950 ms.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // TOTAL_FAV_USER is a JSON array of user ids. Without it the visibility is
                    // left unchanged.
                    String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                    if (totalFav != null) {
                        Gson gson = new Gson();
                        String[] data = gson.fromJson(totalFav, String[].class);
                        List<String> list = new ArrayList<>();

                        Collections.addAll(list, data);
                        String clickUserId = Unfollowers.this.data.get(position).getId();
                        System.out.println("clickedId : " + clickUserId);


                        // The heart stays visible only for ids in the favourites list.
                        if (!list.contains(clickUserId)) {
                            v.setVisibility(View.INVISIBLE);
                        } else {

                            v.setVisibility(View.VISIBLE);
                        }
                    }


                    // The icon, dots and circle are child views inside the LikeButton.
                    final ImageView icon = (ImageView) v.findViewById(R.id.icon);
                    final DotsView dotsView = (DotsView) v.findViewById(R.id.dots);
                    final CircleView circleView = (CircleView) v.findViewById(R.id.circle);

                    // Every part is reset to its start frame so each click starts the burst from
                    // zero.
                    icon.animate().cancel();
                    icon.setScaleX(0);
                    icon.setScaleY(0);
                    circleView.setInnerCircleRadiusProgress(0);
                    circleView.setOuterCircleRadiusProgress(0);
                    dotsView.setCurrentProgress(0);


                    // All five animators start together. Their start delays stagger them, and the
                    // 50 ms delay plus 900 ms dots animation sets the 950 ms total.
                    AnimatorSet animatorSet = new AnimatorSet();

                    ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                    outerCircleAnimator.setDuration(250);
                    outerCircleAnimator.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                    innerCircleAnimator.setDuration(200);
                    innerCircleAnimator.setStartDelay(200);
                    innerCircleAnimator.setInterpolator(DECCELERATE_INTERPOLATOR);

                    // Both scale animators grow the icon from 0.2 to full size and overshoot on
                    // the way.
                    ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_Y, 0.2f, 1f);
                    starScaleYAnimator.setDuration(350);
                    starScaleYAnimator.setStartDelay(250);
                    starScaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_X, 0.2f, 1f);
                    starScaleXAnimator.setDuration(350);
                    starScaleXAnimator.setStartDelay(250);
                    starScaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    // The dots animation takes the longest and sets when the burst ends.
                    ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1f);
                    dotsAnimator.setDuration(900);
                    dotsAnimator.setStartDelay(50);
                    dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                    // Together with the start delays, one start call runs the whole staged burst.
                    animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator, starScaleYAnimator, starScaleXAnimator, dotsAnimator);


                    // Only cancellation is handled. A finished burst leaves every part at its end
                    // state.
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        // A cancelled burst snaps to rest: circles and dots cleared, icon at full
                        // size.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            circleView.setInnerCircleRadiusProgress(0);
                            circleView.setOuterCircleRadiusProgress(0);
                            dotsView.setCurrentProgress(0);
                            icon.setScaleX(1);
                            icon.setScaleY(1);
                        }
                    });


                    animatorSet.start();

                }
            });
            // Favourite state is re-read from preferences on every bind, so a recycled row always
            // reflects the stored list.
            String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
            if (totalFav != null) {
                Gson gson = new Gson();
                String[] data = gson.fromJson(totalFav, String[].class);
                List<String> list = new ArrayList<>();

                Collections.addAll(list, data);

                // Favourite rows get a liked, visible heart and the fav background.
                if (list.contains(Unfollowers.this.data.get(position).getId())) {

                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                    holder.favouriteBtn.setEnabled(true);
                    holder.favouriteBtn.setLiked(true);
                    // performClick runs the heart's click listener above, so binding a favourite
                    // row replays its burst.
                    holder.favouriteBtn.performClick();
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                } else {
                    // Non-favourite rows hide the heart and use the plain background.
                    holder.favouriteBtn.setEnabled(true);
                    holder.favouriteBtn.setLiked(false);
                    holder.favouriteBtn.setVisibility(View.INVISIBLE);
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                }

            } else {
                holder.favouriteBtn.setEnabled(true);
                holder.favouriteBtn.setLiked(false);
                holder.favouriteBtn.setVisibility(View.INVISIBLE);
                holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
            }


            // Button label: the row whose id equals unfollowUser[unfollowCounter] shows
            // "unfollowing", other queued rows show "pending", and every other row shows the
            // normal unfollow label.
            if (unfollowUser != null) {
                if (unfollowUser.size() > 0) {
                    String userId = Unfollowers.this.data.get(position).getId();

                    if (unfollowUser.contains(userId)) {
                        // The comparison ignores case, and the id at unfollowCounter is the one
                        // whose request is outstanding.
                        if (userId.equalsIgnoreCase(unfollowUser.get(unfollowCounter))) {
                            holder.unfollow.setText(getResources().getString(R.string.unfollowing));
                        } else {
                            System.out.println("Pending Username : " + data.get(position).getUserName());
                            holder.unfollow.setText(getResources().getString(R.string.pending));
                        }
                    } else {
                        holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
                    }

                } else {
                    holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
                }
            } else {
                holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
            }


            return convertView;
        }


        /**
         * Views of one row, found once when the row is inflated and stored as its tag.
         */
        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName, fullName;
            Button unfollow;
            ImageView imageview_animated_selector;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;


        }
    }


    /**
     * Consumes the submit. Filtering already happens on each text change.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {


        return true;
    }

    /**
     * Each change re-filters on the UI thread. Text typed before any adapter exists is ignored.
     */
    @Override
    public boolean onQueryTextChange(final String newText) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.filter(newText);
                    }

                }
            });
        }
        return true;
    }


    /**
     * Adds search and refresh. deleteAll is hidden on this screen, and the search view opens
     * expanded with this fragment as its listener.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.searchBar);
        MenuItem deleteAll = menu.findItem(R.id.deleteAll);
        // The shared menu includes a delete-all item that this screen does not use.
        deleteAll.setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        String hintLabel = getResources().getString(R.string.search_hint);
        searchView.setQueryHint(hintLabel);
        searchView.setOnQueryTextListener(this);
        // false shows the search field expanded instead of as an icon.
        searchView.setIconified(false);
    }

    /**
     * Search is handled by its action view. Refresh drops the current list and refetches from the
     * network.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();
        // Returning true marks the search item as handled.
        if (id == R.id.searchBar) {
            return true;
        } else if (id == R.id.refreshData) {
            // Refresh always goes to the network, bypassing the cached lists. The list stays
            // hidden and without an adapter until a new one is set, since data is rebuilt off
            // the main thread.
            unfollowerList.setVisibility(View.INVISIBLE);
            unfollowerList.setAdapter(null);
            adapter = null;
            fetchSelfUnfollowers();
        }


        // Refresh falls through to the default handling after starting the fetch.
        return super.onOptionsItemSelected(item);
    }

    /**
     * animRotate starting triggers this, so the spinner's frames play together with its rotation.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        animationDrawable.start();

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Opens the tapped account's profile. The intent targets the official app, and a plain browser
     * view is used when that app is missing. Taps are ignored while any unfollow runs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions shift while unfollows remove rows, so taps are refused during any of them.
        if (isUnfollowTop || isUnfollowBottom || isSingleUnfollow) {
            return;
        }
        String userName = data.get(position).getUserName();
        // The "_u/" path form is used for the app intent. The fallback below uses the plain
        // profile path.
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");

        // ActivityNotFoundException means no activity of that package handles the intent.
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + userName)));
        }
    }

    
    /**
     * Toggles the row's favourite. After the row's expand_in animation it adds or removes the id
     * in TOTAL_FAV_USER, updates heart and background, and replays the burst. Only rows on screen
     * can be toggled, and returning false for other rows lets the list treat the press as
     * unhandled.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {

        // Refused during unfollows, like taps, because positions move.
        if (isUnfollowTop || isUnfollowBottom || isSingleUnfollow) {
            return false;
        }

        // Converted to a child index below, since only visible rows have child views.
        final int wantedPosition = position;

        final int firstPosition = unfollowerList.getFirstVisiblePosition() - unfollowerList.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= unfollowerList.getChildCount()) {
            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        // The view is kept for the animation callback, which runs after the animation ends.
        final View wantedView = unfollowerList.getChildAt(wantedChild);

        //toggle profile image circle
        final View profileImageContainer = wantedView.findViewById(R.id.profileImageContainer);
        // A layout without the container shows no animation and changes no favourite.
        if (profileImageContainer != null) {
            // The listener is attached right after starting, and the animation is only scheduled
            // until the next frame is drawn.
            Animation expandInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
            profileImageContainer.startAnimation(expandInAnimation);
            expandInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation1) {

                    // The favourite change happens only after the expand animation ends.
                    LikeButton favouriteBtn = (LikeButton) wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtn != null) {

                        favouriteBtn.setEnabled(true);
                        SharedPreferences.Editor editor = favUnfavPref.edit();
                        String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        // First favourite ever: a one-element list such as ["123"] is stored.
                        if (totalFav == null) {
                            List<String> list = new ArrayList<>();
                            list.add(data.get(position).getId());
                            Gson gson = new Gson();
                            String json = gson.toJson(list);
                            editor.putString("TOTAL_FAV_USER", json);
                            editor.commit();


                            favouriteBtn.setLiked(true);
                            profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);


                        } else {
                            // Otherwise the stored ids are parsed, the id is toggled, and the
                            // whole list is written back.
                            Gson gson = new Gson();
                            String[] data = gson.fromJson(totalFav, String[].class);
                            List<String> list = new ArrayList<>();

                            Collections.addAll(list, data);
                            String userId = Unfollowers.this.data.get(position).getId();

                            // Present means unfavourite: the id is removed, the heart is unliked
                            // and the background is plain.
                            if (list.contains(userId)) {
                                int indexOf = list.indexOf(userId);
                                list.remove(userId);

                                favouriteBtn.setLiked(false);
                                profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                            } else {
                                list.add(userId);

                                favouriteBtn.setLiked(true);
                                profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                            }
                            String json = gson.toJson(list);
                            editor.putString("TOTAL_FAV_USER", json);
                            editor.commit();
                        }
                        // Runs the heart's click listener, which sets visibility from the
                        // just-saved list and plays the burst.
                        favouriteBtn.performClick();
                    }

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }


        // Returning true consumes the long press, so no tap follows it.
        return true;

    }

    /**
     * One handler for the three buttons wired in initViews: batch top, batch bottom and history.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.unfollow_top:
                unfollowTop50();
                break;
            case R.id.unfollow_bottom:
                unfollowBottom50();
                break;
            case R.id.history:
                openUnfollowingHistroy();
                break;
        }
    }

    /**
     * Opens the history screen. That screen reads the history stored under UNFOLLOWING_HISTORY.
     */
    private void openUnfollowingHistroy() {

        startActivity(new Intent(getActivity(), UnfollowingHistory.class));

    }

    /**
     * Asks for confirmation, then queues up to 50 ids from the end of data, last row first,
     * skipping favourites, and starts the bottom pass at index 0. Favourites reduce the count
     * instead of being replaced, e.g. 3 favourites among the last 50 rows queue 47.
     */
    private void unfollowBottom50() {

        String title = getResources().getString(R.string.unfollow_user_title);
        String msg = getResources().getString(R.string.unfollow_user_msg_bottom);
        String pos = getResources().getString(R.string.ok);
        String neg = getResources().getString(R.string.cancel);
        // Confirmation dialog. Its buttons get their own listeners below.
        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(msg)
                .positiveText(pos)
                .negativeText(neg)
                .titleColorRes(R.color.primaryDark)
                .contentColor(getResources().getColor(R.color.dialog_content_color))
                .dividerColorRes(R.color.primaryDark)
                .backgroundColorRes(R.color.dialog_bg_color)
                .positiveColorRes(R.color.primaryDark)
                .negativeColorRes(R.color.dialog_content_color)
                .buttonRippleColorRes(R.color.primaryDark)
                .build();

        // The OK listener builds the queue and starts the pass.
        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUnfollowAlert.cancel();
                // The previous queue is cleared first.
                if (unfollowUser != null) {
                    unfollowUser.clear();
                }
                int totalUserCount = data.size();
                // More than 50 rows: the bottom 50. With 50 or fewer, the else branch queues every
                // row.
                if (totalUserCount > 50) {
                    for (int j = data.size() - 1; j >= 0; j--) {
                        // The loop stops at index size-51, so 60 rows queue indices 59 down to 10,
                        // which is 50 rows.
                        if (j == (data.size() - 1) - 50) {
                            break;
                        }
                        String userId = data.get(j).getId();
                        // Favourites are re-read for each row, and ids found in the stored list
                        // are skipped.
                        String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (totalFav != null) {
                            Gson gson = new Gson();
                            String[] data = gson.fromJson(totalFav, String[].class);
                            List<String> list = new ArrayList<>();

                            Collections.addAll(list, data);

                            boolean isFavUser = false;
                            for (int i = 0; i < list.size(); i++) {
                                String favUserId = list.get(i);
                                if (userId.equals(favUserId)) {
                                    isFavUser = true;
                                    break;
                                } else {
                                    isFavUser = false;
                                }
                            }

                            // Only non-favourite ids are queued.
                            if (!isFavUser) {
                                unfollowUser.add(userId);
                            }
                        } else {
                            unfollowUser.add(userId);
                        }
                    }

                    // The counter resets to 0, so the pass starts at the first queued id, which is
                    // the last row.
                    unfollowCounter = 0;
                    unFollowUserMainThreadBottom(unfollowCounter);
                } else {

                    // 50 rows or fewer: every row from last to first, again skipping favourites.
                    for (int i = totalUserCount - 1; i >= 0; i--) {
                        String userId = data.get(i).getId();
                        String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (totalFav != null) {
                            Gson gson = new Gson();
                            String[] data = gson.fromJson(totalFav, String[].class);
                            List<String> list = new ArrayList<>();

                            Collections.addAll(list, data);


                            boolean isFavUser = false;
                            for (int j = 0; j < list.size(); j++) {
                                String favUserId = list.get(j);
                                if (userId.equals(favUserId)) {
                                    isFavUser = true;
                                    break;
                                } else {
                                    isFavUser = false;
                                }
                            }

                            if (!isFavUser) {
                                unfollowUser.add(userId);
                            }
                        } else {
                            unfollowUser.add(userId);
                        }
                    }
                    unfollowCounter = 0;
                    unFollowUserMainThreadBottom(unfollowCounter);
                }

            }
        });
        // Cancel only closes the dialog, and no queue is built.
        dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUnfollowAlert.cancel();
            }
        });
        dialogUnfollowAlert.show();

    }


    /**
     * Posted so the selection runs after pending layout. Selecting the last row keeps the end of
     * the list, where the bottom pass removes rows, on screen.
     */
    private void scrollMyListViewToBottom() {
        if (unfollowerList != null) {
            unfollowerList.post(new Runnable() {
                @Override
                public void run() {
                    // Select the last row so it will scroll into view...
                    if (adapter != null) {
                        // With 0 rows this selects -1.
                        unfollowerList.setSelection(adapter.getCount() - 1);
                    }
                }
            });
        }


    }

    /**
     * Posted like the bottom version. Selecting row 0 keeps the start of the list on screen for
     * the top pass.
     */
    private void scrollMyListViewToTop() {
        if (unfollowerList != null) {
            unfollowerList.post(new Runnable() {
                @Override
                public void run() {
                    // Select the first row so it will scroll into view...
                    if (adapter != null) {
                        unfollowerList.setSelection(0);
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then queues ids from index 0 upward, up to 50 and skipping
     * favourites, and starts the top pass at index 0.
     */
    private void unfollowTop50() {


        String title = getResources().getString(R.string.unfollow_user_title);
        String msg = getResources().getString(R.string.unfollow_user_msg_top);
        String pos = getResources().getString(R.string.ok);
        String neg = getResources().getString(R.string.cancel);
        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(msg)
                .positiveText(pos)
                .negativeText(neg)
                .titleColorRes(R.color.primaryDark)
                .contentColor(getResources().getColor(R.color.dialog_content_color))
                .dividerColorRes(R.color.primaryDark)
                .backgroundColorRes(R.color.dialog_bg_color)
                .positiveColorRes(R.color.primaryDark)
                .negativeColorRes(R.color.dialog_content_color)
                .buttonRippleColorRes(R.color.primaryDark)
                .build();

        dialogUnfollowAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUnfollowAlert.cancel();
                if (unfollowUser != null) {
                    unfollowUser.clear();
                }
                int totalUserCount = data.size();
                // 50 or more rows: indices 0 to 49. Unlike the bottom pass, exactly 50 rows takes
                // this branch, with the same result.
                if (totalUserCount >= 50) {


                    // Favourites shorten the queue here too, e.g. 2 favourites among the first 50
                    // queue 48.
                    for (int i = 0; i < 50; i++) {
                        String userId = data.get(i).getId();
                        String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (totalFav != null) {
                            Gson gson = new Gson();
                            String[] data = gson.fromJson(totalFav, String[].class);
                            List<String> list = new ArrayList<>();

                            Collections.addAll(list, data);


                            boolean isFavUser = false;
                            for (int j = 0; j < list.size(); j++) {
                                String favUserId = list.get(j);
                                if (userId.equals(favUserId)) {
                                    isFavUser = true;
                                    break;
                                } else {
                                    isFavUser = false;
                                }
                            }

                            if (!isFavUser) {
                                unfollowUser.add(userId);
                            }
                        } else {
                            unfollowUser.add(userId);
                        }

                    }

                    unfollowCounter = 0;
                    unFollowUserMainThread(unfollowCounter);

                } else {

                    // Fewer than 50 rows: every non-favourite row, in list order.
                    for (int i = 0; i < totalUserCount; i++) {
                        String userId = data.get(i).getId();
                        String totalFav = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (totalFav != null) {
                            Gson gson = new Gson();
                            String[] data = gson.fromJson(totalFav, String[].class);
                            List<String> list = new ArrayList<>();

                            Collections.addAll(list, data);


                            boolean isFavUser = false;
                            for (int j = 0; j < list.size(); j++) {
                                String favUserId = list.get(j);
                                if (userId.equals(favUserId)) {
                                    isFavUser = true;
                                    break;
                                } else {
                                    isFavUser = false;
                                }
                            }

                            if (!isFavUser) {
                                unfollowUser.add(userId);
                            }
                        } else {
                            unfollowUser.add(userId);
                        }
                    }

                    unfollowCounter = 0;
                    unFollowUserMainThread(unfollowCounter);
                }


            }
        });
        dialogUnfollowAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUnfollowAlert.cancel();
            }
        });
        dialogUnfollowAlert.show();

    }


    /**
     * One step of the bottom pass. Past the queue end it finishes: clears queue and flag, saves
     * history, pushes followingsData to AppContext and shows a toast. Otherwise it scrolls, signs
     * and POSTs friendships/destroy/<id>. On success it records and removes the row, then
     * continues at once for an off-screen row or after the slide-out for a visible one. A failed
     * request or error status ends the pass. counter equals unfollowCounter at every call shown.
     */
    private void unFollowUserMainThreadBottom(int counter) {


        // E.g. a queue of 3 ends when unfollowCounter reaches 3. An empty queue, such as one made
        // only of favourites, ends at once and still shows the completion toast.
        if (unfollowCounter >= unfollowUser.size()) {
            unfollowCounter = 0;
            if (unfollowUser != null) {
                unfollowUser.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isUnfollowBottom = false;

            Gson gson = new Gson();
            String json = gson.toJson(historyData);
            System.out.println("History Data Json : " + json);
            SharedPreferences.Editor edit = unfollowHistoryPref.edit();
            edit.putString("UNFOLLOWING_HISTORY", json);
            edit.commit();

            // Keeps the cache without the unfollowed accounts, so a cached diff later does not
            // list them again.
            app.setFollowingsData(followingsData);
            String toastMsg = "";
            if (getActivity() != null) {
                if (isVisible()) {
                    toastMsg = getResources().getString(R.string.toast_bottom_completed);
                    Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    toastMsg = "Unfollow bottom 50 completed..";
                    Toast toast = Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }

            }
            return;
        }
        // The step number is logged before the request is built.
        System.out.println("Counter : " + counter);

        // Scrolls before each request so the last rows, where removals happen, are on screen to
        // animate.
        if (adapter != null) {
            scrollMyListViewToBottom();
        }

        // Login values from loginPref. Missing ones become "".
        String uuid = loginPref.getString("uuid", "");
        String userId = loginPref.getString("user_id", "");
        final String unFollowUserId = unfollowUser.get(counter);
        String csrftoken = loginPref.getString("csrftoken", "");
        // The parameters (device uuid, own id, target id, CSRF token) are serialized by Gson into
        // the JSON message that gets signed.
        UserUnfollowParameters parameters = new UserUnfollowParameters(uuid, userId, unFollowUserId, csrftoken);
        String message = getJsonString(parameters);

        try {
            // HMAC-SHA256 of the JSON with SECRET_KEY, URL-decoded, then sent as
            // "<signature>.<json>" in signed_body.
            String signature = LoginActivity.hmacSha256(SECRET_KEY, message);
            signature = URLDecoder.decode(signature);

            // A fresh client per request, sending the shared cookies and keeping none from
            // responses.
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {

                    return cookies;
                }
            }).build();
            // A form body with two fields: the key version and the signed body.
            RequestBody body = new FormBody.Builder().add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + message)
                    .build();
            // The target's id goes in the path, and the signed body repeats it.
            String unfollowUrl = BASE_URL + "friendships/destroy/" + unFollowUserId + "/";

            final Request request = new Request.Builder()
                    .url(unfollowUrl)
                    .post(body)
                    .addHeader("User-Agent", USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            // Callbacks run on an OkHttp worker thread. Every list and view change is posted to
            // the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request ends the pass. History saved up to that point is kept, and
                    // later ids are not attempted.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                unfollowCounter = 0;
                                if (unfollowUser != null) {
                                    unfollowUser.clear();
                                }

                                isUnfollowBottom = false;
                                Gson gson = new Gson();
                                String json = gson.toJson(historyData);
                                System.out.println("History Data Json : " + json);
                                SharedPreferences.Editor edit = unfollowHistoryPref.edit();
                                edit.putString("UNFOLLOWING_HISTORY", json);
                                edit.commit();

                                app.setFollowingsData(followingsData);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is kept open until the success runnable closes it.
                    final ResponseBody body = response.body();
                    // Success means an HTTP status of 200 to 299. Any other status goes to
                    // onFailure and ends the pass.
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scanning from the end finds rows faster in a bottom pass.
                                    // The first matching id ends the scan through return.
                                    for (int i = data.size() - 1; i >= 0; i--) {
                                        System.out.println("for loop counter : " + i);
                                        String userId = Unfollowers.this.data.get(i).getId();

                                        if (unFollowUserId.equals(userId)) {
                                            UnfollowingHistoryData unfollowingHistoryData = new UnfollowingHistoryData();
                                            String id = data.get(i).getId();
                                            String userName = data.get(i).getUserName();
                                            String fullName = data.get(i).getFullName();
                                            String profilePicUrl = data.get(i).getProfilePicUrl();
                                            long unfollowingTime = System.currentTimeMillis();

                                            unfollowingHistoryData.setId(id);
                                            unfollowingHistoryData.setUserName(userName);
                                            unfollowingHistoryData.setFullName(fullName);
                                            unfollowingHistoryData.setProfilePicUrl(profilePicUrl);
                                            unfollowingHistoryData.setUnfollowTime(unfollowingTime);
                                            // The record gets the row's profile fields and the
                                            // current time in milliseconds. It is saved when the
                                            // pass ends or fails.
                                            historyData.add(unfollowingHistoryData);


                                            // Every followingsData entry with this id is dropped,
                                            // so the cached list matches the server.
                                            Iterator<FollowingsData> iterator = followingsData.iterator();
                                            while (iterator.hasNext()) {
                                                FollowingsData obj = iterator.next();
                                                String localId = obj.getId();
                                                if (localId.equals(userId)) {
                                                    iterator.remove();
                                                }
                                            }

                                            // The row leaves data before its view is animated. In
                                            // a bulk pass the adapter is notified when the slide-out
                                            // ends, or at once for an off-screen row.
                                            data.remove(i);


                                            // Removing the id from the snapshot stops a later
                                            // search reset from bringing the row back.
                                            if (adapter != null) {
                                                adapter.updateCopyList(unFollowUserId);
                                            }


                                            // Converts the removed row's index to a child index.
                                            // Rows above the screen give a negative value and rows
                                            // below it give one at or past the child count.
                                            int firstPosition = unfollowerList.getFirstVisiblePosition() - unfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                            System.out.println("firstPosition : " + firstPosition);
                                            int wantedChild = i - firstPosition;
                                            System.out.println("wantedPosition : " + i);
                                            System.out.println("wantedChild : " + wantedChild);
                                            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                            // So that means your view is child #2 in the ViewGroup:
                                            if (wantedChild < 0 || wantedChild >= unfollowerList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                // Off screen: nothing to animate, so the pass moves
                                                // on at once with the incremented counter.
                                                unfollowCounter++;
                                                isUnfollowBottom = true;
                                                if (isVisible()) {
                                                    String label = getResources().getString(R.string.unfollowers_label);
                                                    String totalCount = label + " (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                } else {
                                                    String totalCount = "Don't Follow Back (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                }
                                                unFollowUserMainThreadBottom(unfollowCounter);
                                            } else {
                                                // On screen: the counter advances before the
                                                // animation starts, so when deleteAnimation ends its
                                                // listener requests the next id.
                                                final View wantedView = unfollowerList.getChildAt(wantedChild);
                                                // The flag is set again on every step, because the
                                                // deleteAnimation listener checks it to continue.
                                                unfollowCounter++;
                                                isUnfollowBottom = true;
                                                wantedView.startAnimation(deleteAnimation);
                                                if (isVisible()) {

                                                    String label = getResources().getString(R.string.unfollowers_label);
                                                    String totalCount = label + " (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                } else {
                                                    String totalCount = "Don't Follow Back (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                }
                                            }

                                            // The unread body is closed on a new thread instead of
                                            // the UI thread this runnable runs on, which frees the
                                            // connection.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    body.close();
                                                }
                                            });
                                            thread.start();
                                            // Stops at the first matching row, so a duplicate id
                                            // later in data is left alone.
                                            return;

                                        }
                                    }
                                    // The id is no longer among the shown rows (a search hides
                                    // it), so the queue goes on with the next one.
                                    if (adapter != null) {
                                        adapter.updateCopyList(unFollowUserId);
                                    }
                                    unfollowCounter++;
                                    unFollowUserMainThreadBottom(unfollowCounter);
                                }
                            });
                        }
                    } else {
                        // An error status ends the pass the same way as a network failure.
                        onFailure(call, null);
                    }
                }
            });
        } catch (Exception e) {
            // An exception while signing or building is only logged. No callback runs, so the
            // queue, counter and flags keep their current values.
            e.printStackTrace();
        }
    }

    /**
     * One step of the top pass. It works like the bottom pass but scrolls to the top, scans data
     * from index 0, and finishes without a toast.
     */
    private void unFollowUserMainThread(int counter) {

        // Past the queue end: clears queue and flag, notifies the list, saves history and updates
        // the cache.
        if (unfollowCounter >= unfollowUser.size()) {
            unfollowCounter = 0;
            if (unfollowUser != null) {
                unfollowUser.clear();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            isUnfollowTop = false;
            Gson gson = new Gson();
            String json = gson.toJson(historyData);
            System.out.println("History Data Json : " + json);
            SharedPreferences.Editor edit = unfollowHistoryPref.edit();
            edit.putString("UNFOLLOWING_HISTORY", json);
            edit.commit();

            // Same cache update as the bottom pass, so later cached diffs leave unfollowed
            // accounts out.
            app.setFollowingsData(followingsData);
            return;
        }
        System.out.println("Counter : " + counter);
        // Scrolls to the top before each request, since a top pass removes rows near the start.
        if (adapter != null) {

            scrollMyListViewToTop();
        }
        String uuid = loginPref.getString("uuid", "");
        String userId = loginPref.getString("user_id", "");
        // The id at the current step. It also travels in the signed body and in the URL path.
        final String unFollowUserId = unfollowUser.get(counter);
        String csrftoken = loginPref.getString("csrftoken", "");
        UserUnfollowParameters parameters = new UserUnfollowParameters(uuid, userId, unFollowUserId, csrftoken);
        String message = getJsonString(parameters);

        try {
            String signature = LoginActivity.hmacSha256(SECRET_KEY, message);
            signature = URLDecoder.decode(signature);

            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {

                    return cookies;
                }
            }).build();
            RequestBody body = new FormBody.Builder().add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + message)
                    .build();
            String unfollowUrl = BASE_URL + "friendships/destroy/" + unFollowUserId + "/";

            final Request request = new Request.Builder()
                    .url(unfollowUrl)
                    .post(body)
                    .addHeader("User-Agent", USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            // Callbacks run on an OkHttp worker thread, and list changes are posted to the UI
            // thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Failure resets the pass and keeps the history saved so far.
                                unfollowCounter = 0;
                                if (unfollowUser != null) {
                                    unfollowUser.clear();
                                }
                                isUnfollowTop = false;
                                Gson gson = new Gson();
                                String json = gson.toJson(historyData);
                                System.out.println("History Data Json : " + json);
                                SharedPreferences.Editor edit = unfollowHistoryPref.edit();
                                edit.putString("UNFOLLOWING_HISTORY", json);
                                edit.commit();
                                app.setFollowingsData(followingsData);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody body = response.body();
                    // Only a 2xx status removes the row. Other statuses end the pass through
                    // onFailure.
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Forward scan. The first row whose id matches is handled,
                                    // then return ends the runnable.
                                    for (int i = 0; i < data.size(); i++) {
                                        String userId = Unfollowers.this.data.get(i).getId();

                                        if (unFollowUserId.equals(userId)) {
                                            UnfollowingHistoryData unfollowingHistoryData = new UnfollowingHistoryData();
                                            String id = data.get(i).getId();
                                            String userName = data.get(i).getUserName();
                                            String fullName = data.get(i).getFullName();
                                            String profilePicUrl = data.get(i).getProfilePicUrl();
                                            long unfollowingTime = System.currentTimeMillis();

                                            unfollowingHistoryData.setId(id);
                                            unfollowingHistoryData.setUserName(userName);
                                            unfollowingHistoryData.setFullName(fullName);
                                            unfollowingHistoryData.setProfilePicUrl(profilePicUrl);
                                            unfollowingHistoryData.setUnfollowTime(unfollowingTime);
                                            historyData.add(unfollowingHistoryData);

                                            Iterator<FollowingsData> iterator = followingsData.iterator();
                                            while (iterator.hasNext()) {
                                                FollowingsData obj = iterator.next();
                                                String localId = obj.getId();
                                                if (localId.equals(userId)) {
                                                    iterator.remove();
                                                }
                                            }

                                            // After this removal, i points at the next row. The
                                            // runnable returns below, so the shifted index is not
                                            // used again.
                                            data.remove(i);


                                            if (adapter != null) {

                                                adapter.updateCopyList(unFollowUserId);
                                            }

                                            //Retrieve the view of the desired position first:
                                            int firstPosition = unfollowerList.getFirstVisiblePosition() - unfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                            int wantedChild = i - firstPosition;
                                            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                            // So that means your view is child #2 in the ViewGroup:
                                            if (wantedChild < 0 || wantedChild >= unfollowerList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                                unfollowCounter++;
                                                isUnfollowTop = true;
                                                if (isVisible()) {
                                                    String label = getResources().getString(R.string.unfollowers_label);
                                                    String totalCount = label + " (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                } else {
                                                    String totalCount = "Don't Follow Back (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                }
                                                unFollowUserMainThread(unfollowCounter);
                                            } else {
                                                // The visible row slides out, and deleteAnimation's
                                                // end calls the next step because isUnfollowTop is
                                                // set.
                                                final View wantedView = unfollowerList.getChildAt(wantedChild);
                                                unfollowCounter++;
                                                isUnfollowTop = true;
                                                wantedView.startAnimation(deleteAnimation);
                                                if (isVisible()) {

                                                    String label = getResources().getString(R.string.unfollowers_label);
                                                    String totalCount = label + " (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                } else {
                                                    String totalCount = "Don't Follow Back (" + data.size() + ")";
                                                    toolbar.setTitle(totalCount);
                                                }
                                            }

                                            // As in the bottom pass, the unread body is closed on
                                            // a separate thread.
                                            Thread thread = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    body.close();
                                                }
                                            });
                                            thread.start();
                                            return;

                                        }
                                    }
                                    // The id is no longer among the shown rows (a search hides
                                    // it), so the queue goes on with the next one.
                                    if (adapter != null) {
                                        adapter.updateCopyList(unFollowUserId);
                                    }
                                    // The id was not among the shown rows, so only the snapshot is
                                    // updated and the next id is requested.
                                    unfollowCounter++;
                                    unFollowUserMainThread(unfollowCounter);
                                }
                            });
                        }


                    } else {
                        // An error status ends the pass the same way as a network failure.
                        onFailure(call, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Unfollows one account from a row's button. position is the row's index in data at click
     * time. The caller sets isSingleUnfollow, which blocks further clicks; it is cleared on
     * success, on an error status or on network failure.
     */
    private void unFollowUser(String userId, final int position) {
        // The row object is captured at click time, so success can find it again after filtering
        // or other removals have moved it.
        final NonFollowingFollowersData user = data.get(position);
        String uuid = loginPref.getString("uuid", "");
        String userIdSelf = loginPref.getString("user_id", "");
        final String unFollowUserId = userId;
        String csrftoken = loginPref.getString("csrftoken", "");
        UserUnfollowParameters parameters = new UserUnfollowParameters(uuid, userIdSelf, unFollowUserId, csrftoken);
        // The same signed JSON message as the batch passes, built from the stored login values.
        String message = getJsonString(parameters);
        try {
            // Signed and sent exactly as in the batch steps, to friendships/destroy/<id>/.
            String signature = LoginActivity.hmacSha256(SECRET_KEY, message);
            signature = URLDecoder.decode(signature);

            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {

                    return cookies;
                }
            }).build();
            RequestBody body = new FormBody.Builder().add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + message)
                    .build();
            String unfollowUrl = BASE_URL + "friendships/destroy/" + unFollowUserId + "/";

            final Request request = new Request.Builder()
                    .url(unfollowUrl)
                    .post(body)
                    .addHeader("User-Agent", USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            // Callbacks run on an OkHttp worker thread. The failure path only clears the flag, so
            // the row remains.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Clearing the flag enables the row buttons again. The button text
                                // set at click time stays until the row is rebound.
                                isSingleUnfollow = false;

                            }
                        });
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody body = response.body();
                    // Only a 2xx status removes the row and records history.
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // data may have been refiltered since the click, so the row
                                    // is found again by its user; -1 means a search hides it.
                                    int row = data.indexOf(user);

                                    // Every following entry with this id is dropped, then the
                                    // cache is updated right away, unlike batch passes which
                                    // update it at the end.
                                    Iterator<FollowingsData> iterator = followingsData.iterator();
                                    while (iterator.hasNext()) {
                                        FollowingsData obj = iterator.next();
                                        String localId = obj.getId();
                                        if (localId.equals(unFollowUserId)) {
                                            iterator.remove();
                                        }
                                    }
                                    // Writes the shortened following list back to AppContext.
                                    app.setFollowingsData(followingsData);

                                    // The record uses the captured row object, so it is correct
                                    // even if data has since changed.
                                    UnfollowingHistoryData unfollowingHistoryData = new UnfollowingHistoryData();
                                    String id = user.getId();
                                    String userName = user.getUserName();
                                    String fullName = user.getFullName();
                                    String profilePicUrl = user.getProfilePicUrl();
                                    long unfollowingTime = System.currentTimeMillis();

                                    unfollowingHistoryData.setId(id);
                                    unfollowingHistoryData.setUserName(userName);
                                    unfollowingHistoryData.setFullName(fullName);
                                    unfollowingHistoryData.setProfilePicUrl(profilePicUrl);
                                    unfollowingHistoryData.setUnfollowTime(unfollowingTime);
                                    historyData.add(unfollowingHistoryData);

                                    Gson gson = new Gson();
                                    String json = gson.toJson(historyData);
                                    System.out.println("History Data Json : " + json);
                                    SharedPreferences.Editor edit = unfollowHistoryPref.edit();
                                    edit.putString("UNFOLLOWING_HISTORY", json);
                                    // apply writes asynchronously. The batch passes use commit,
                                    // which blocks until written.
                                    edit.apply();


                                    // Removed by object identity, so a filter that changed
                                    // positions does not remove the wrong row.
                                    data.remove(user);


                                    if (adapter != null) {

                                        adapter.updateCopyList(unFollowUserId);
                                    }

                                    //Retrieve the view of the desired position first:
                                    int firstPosition = unfollowerList.getFirstVisiblePosition() - unfollowerList.getHeaderViewsCount(); // This is the same as child #0
                                    // A hidden row (-1) with first visible 0 gives wantedChild -1
                                    // and takes the notify branch.
                                    int wantedChild = row - firstPosition;
                                    // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                    // So that means your view is child #2 in the ViewGroup:
                                    if (wantedChild < 0 || wantedChild >= unfollowerList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        final View wantedView = unfollowerList.getChildAt(wantedChild);
                                        // With no batch flag set, the animation's end only
                                        // refreshes the list.
                                        wantedView.startAnimation(deleteAnimation);
                                    }

                                    // The title shows the new row count, e.g. 9 rows left gives
                                    // "<label> (9)".
                                    if (isVisible()) {
                                        String label = getResources().getString(R.string.unfollowers_label);
                                        String totalCount = label + " (" + data.size() + ")";
                                        toolbar.setTitle(totalCount);
                                    } else {
                                        String totalCount = "Don't Follow Back (" + data.size() + ")";
                                        toolbar.setTitle(totalCount);
                                    }

                                    // Cleared at once, before the slide-out ends, so another row's
                                    // button can be used during the animation.
                                    isSingleUnfollow = false;
                                    Thread thread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            body.close();
                                        }
                                    });
                                    thread.start();
                                }
                            });
                        }


                    } else {
                        // An error status re-enables the buttons. The row stays, and nothing is
                        // recorded.
                        isSingleUnfollow = false;
                    }
                }
            });
        } catch (Exception e) {
            // An exception while signing or building is only logged, and no callback runs to clear
            // isSingleUnfollow.
            e.printStackTrace();
        }

    }

    /**
     * Gson builds the JSON from UserUnfollowParameters' fields. That exact string is both signed
     * and sent after the dot in signed_body, so the two must match.
     */
    private String getJsonString(UserUnfollowParameters parameters) {
        Gson gson = new Gson();
        String json = gson.toJson(parameters);
        return json;
    }

    private void setUpInterstitialAds() {

    }

    private void setupAdd(View view) {
    }

    private void showInterstitialAds() {

    }
}
