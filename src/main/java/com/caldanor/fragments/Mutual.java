/*
 * Shows the accounts that the signed-in user both follows and is followed by, and lets the user
 * search them, open a profile, mark favourites with a long press and unfollow one account at a
 * time. onActivityCreated opens the current account's preference files and saved cookies, then
 * FetchMutualData either reuses the follower and following lists cached on the application object,
 * when both are flagged complete, or pages through the following endpoint and then the followers
 * endpoint with OkHttp. Both paths intersect the two lists by id into data, put the count in the
 * shared toolbar title and install InstaMutualAdapter on the UI thread. The adapter filters data
 * from its own snapshot. A successful unfollow removes the user from data, the snapshot and the
 * followings list, and appends a history entry that is saved as JSON; isSingleUnfollow allows one
 * unfollow at a time and blocks row clicks while it runs.
 */
package com.caldanor.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.caldanor.dataprovider.FollowersData;
import com.caldanor.dataprovider.FollowingsData;
import com.caldanor.dataprovider.MutualData;
import com.caldanor.dataprovider.UnfollowingHistoryData;
import com.caldanor.instalogin.AppContext;
import com.caldanor.instalogin.LoginActivity;
import com.caldanor.instalogin.LoginActivityNew;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
import com.caldanor.instaunfollower.DrawerActivity;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.like.CircleView;
import com.like.DotsView;
import com.like.LikeButton;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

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

/**
 * The fragment is its own search listener, rotation-animation listener and list click and
 * long-click listener, so all these callbacks share the fields below directly. Network callbacks
 * arrive on OkHttp threads and the AsyncTask works on a background thread, so every view change is
 * posted back with getActivity().runOnUiThread after checking that the fragment is still attached.
 */
public class Mutual extends Fragment implements SearchView.OnQueryTextListener, Animation.AnimationListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {


    /**
     * Prefix for every API path used here. The following, followers and destroy URLs append
     * "friendships/..." directly to it, so it must keep its trailing slash.
     */
    String BASE_URL = "https://i.instagram.com/api/v1/";

    /**
     * List of mutual rows. Clicks and long-clicks index into data by the position the list
     * reports.
     */
    IGListView mutualList;
    /**
     * Shown only when a fetch finishes with no mutual rows.
     */
    TextView noMutualLabel;
    /**
     * Stays null until setupInstaMutualAdapter runs with at least one row, so the search,
     * delete-animation and unfollow paths check it before use.
     */
    InstaMutualAdapter adapter;

    /**
     * Toolbar borrowed from the drawer activity. This fragment overwrites its title with the
     * mutual count.
     */
    Toolbar toolbar;

    /**
     * The loader spins via animRotate while its background frame animation runs; onAnimationStart
     * starts the frames when the rotation begins.
     */
    ImageView loader;
    AnimationDrawable animationDrawable;
    Animation animRotate;

    /**
     * Holds the active account name under "CURRENT_USER". Every per-account file below is opened
     * with that name, lowercased in the default locale and trimmed, as a suffix.
     */
    SharedPreferences currentUser;
    SharedPreferences loginPref;
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;
    SharedPreferences favUnfavPref;
    SharedPreferences unfollowHistoryPref;
    SharedPreferences recentUnfollowersPref;
    SharedPreferences recentUnfollowersPrefShow;

    /**
     * Holds a JSON array of every signed-in account name under "TOTAL_USER". It is read and
     * rewritten only during logout.
     */
    SharedPreferences totalUserInfo;

    /**
     * These prefixes combine with the account name as PREFIX + "_" + name. For example,
     * "COOKIE_PREF" and the name " Alice " give the file "COOKIE_PREF_alice".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    private final String FAV_UNFAV_USER_BASE_FLAG = "FAV_UNFAV_USER";
    private final String UNFOLLOW_USER_BASE_FLAG = "UNFOLLOW_HISTORY";
    private final String RECENT_PREF_BASE_FLAG = "REC_UF_MAIN";
    private final String RECENT_PREF_SHOW_BASE_FLAG = "REC_UF";

    /**
     * Filled once in getLoginCookies. Every client's cookie jar returns this same list, and
     * responses never add to it because saveFromResponse is empty.
     */
    List<Cookie> cookies;

    /**
     * Both lists are filled page by page by the network callbacks, or replaced by the lists the
     * app object returns when its cache is complete.
     */
    List<FollowersData> followersData;
    List<FollowingsData> followingsData;

    /**
     * The rows the list displays. filter rewrites it in place, so during a search it holds only
     * the matching subset, and positions passed to click handlers refer to that subset.
     */
    List<MutualData> data;
    /**
     * Restored from unfollowHistoryPref, appended after each successful unfollow, and written back
     * whole as a JSON array.
     */
    List<UnfollowingHistoryData> historyData;

    /**
     * Set in FetchMutualData.onPreExecute. The unfollow path calls it without a null check, so it
     * must be assigned before any row can be unfollowed.
     */
    AppContext app;

    /**
     * Slide-out played on a row that has just been unfollowed. Its end listener refreshes the
     * adapter, so the row vanishes only after the slide finishes.
     */
    Animation deleteAnimation;

    /**
     * Starts false. While it is true, item clicks, long-clicks and further unfollow taps return at
     * once.
     */
    boolean isSingleUnfollow = false;

    /**
     * The value is stored in the argument bundle so that it comes back when the framework
     * recreates the fragment from its saved state.
     */
    public static Mutual newInstance(int someInt) {
        Mutual myFragment = new Mutual();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the argument back, with 4 as the value when the key is missing.
        int someInt = getArguments().getInt("someInt", 4 );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mutual, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are bound here, before onActivityCreated, because the fetch started there needs
        // loader and animRotate to show progress.
        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs once the host activity exists. setupToolbar needs that because it casts the
        // activity to DrawerActivity.
        super.onActivityCreated(savedInstanceState);

        setupToolbar();

        // Without this flag onCreateOptionsMenu is never called, and the search view would not
        // appear.
        setHasOptionsMenu(true);

        // Opens the per-account preferences and starts the fetch. It must run after setupToolbar
        // because the fetch results write the toolbar title.
        getLoginCookies();
    }

    private void setupToolbar() {
        // Throws ClassCastException if the fragment is hosted by anything other than
        // DrawerActivity.
        toolbar = ((DrawerActivity) getActivity()).getDrawerToolbar();
        toolbar.setTitle(getResources().getString(R.string.mutual_label));
    }

    private void initViews(View v) {
        mutualList = (IGListView) v.findViewById(R.id.mutualList);
        // Both listeners are this fragment, and both return early while an unfollow is running.
        mutualList.setOnItemClickListener(this);
        mutualList.setOnItemLongClickListener(this);

        noMutualLabel = (TextView) v.findViewById(R.id.noMutualLabel);
        // Kept hidden until setupInstaMutualAdapter learns whether any rows were found.
        noMutualLabel.setVisibility(View.INVISIBLE);

        loader = (ImageView) v.findViewById(R.id.loader);
        // The application context is enough to load the animation resource, and the listener
        // starts the frame animation when the rotation starts.
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        // The layout must give the loader an AnimationDrawable background; any other drawable
        // makes this cast throw.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);

        // Called last, after every view field above has been bound.
        setupAdd(v);
    }

    private void setupAdd(View v) {

    }

    /**
     * With a current account, this opens the account's preference files, rebuilds the cookie list,
     * creates empty data lists, restores history, prepares the delete animation and starts
     * FetchMutualData. With no account name stored, it shows an error, finishes the activity,
     * schedules the login screen and ends the process.
     */
    private void getLoginCookies() {
        currentUser = getActivity().getSharedPreferences("CURRENT_USER", Activity.MODE_PRIVATE);
        String currUser = currentUser.getString("CURRENT_USER", null);
        if (currUser != null) {
            // Each file name repeats the same normalisation: the name is lowercased in the default
            // locale, then trimmed.
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            favUnfavPref = getActivity().getSharedPreferences(FAV_UNFAV_USER_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            unfollowHistoryPref = getActivity().getSharedPreferences(UNFOLLOW_USER_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);

            cookies = new ArrayList<>();
            // Cookies are stored under the keys "0", "1", ... up to cookie_count - 1. The default
            // of -1 makes the loop run zero times when nothing was saved.
            int cookieCount = cookiePref.getInt("cookie_count", -1);
            for (int i = 0; i < cookieCount; i++) {
                Cookie cookie = null;
                try {
                    // Each stored header string is parsed against the fixed API host. The
                    // MalformedURLException branch can only come from that constant URL.
                    cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                    cookies.add(cookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Fresh lists are created on every call, so mutual rows from an earlier run are not
            // carried over.
            followingsData = new ArrayList<>();
            followersData = new ArrayList<>();
            data = new ArrayList<>();
            historyData = new ArrayList<>();

            Gson gson = new Gson();
            // A missing key leaves historyData empty. Otherwise the JSON array is expanded into
            // it, and new entries are appended after the saved ones.
            String unfollow_history = unfollowHistoryPref.getString("UNFOLLOWING_HISTORY", null);
            if (unfollow_history != null) {
                UnfollowingHistoryData[] hisTemp = gson.fromJson(unfollow_history, UnfollowingHistoryData[].class);
                Collections.addAll(historyData, hisTemp);
            }

            // The animation is loaded once and reused for every removed row.
            deleteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_right);
            deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The adapter is null only when no rows were ever shown, and then no row can
                    // be animated.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // onPreExecute runs now, on the UI thread. The cached-or-network decision happens in
            // doInBackground.
            new FetchMutualData().execute();

        } else {
            // Reached when CURRENT_USER has no value, so there is no account to fetch for.
            Toast error_to = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            error_to.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            error_to.show();
            getActivity().finish();
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            // 4965 is the request code for this PendingIntent. FLAG_CANCEL_CURRENT cancels any
            // pending intent with the same code and intent before creating a new one.
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm 100 ms ahead lets System.exit end the process while the alarm manager
            // still opens LoginActivityNew afterwards.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    /**
     * Network fallback used when the app object has no complete cache. It starts with page one of
     * the followings, and fetchFollowings moves on to the followers only after its last page. A
     * missing user_id becomes "", which still builds a URL.
     */
    private void fetchSelfMutual() {
        String mUserId = loginPref.getString("user_id", "");
        System.out.println("fetch Self Unfollowers");
        // Shows the spinner before the first request, because progress is hidden only by the
        // callbacks and by setupInstaMutualAdapter.
        startShowingProgress();
        fetchFollowings(mUserId, null);
    }

    private void startShowingProgress() {
        // Makes the loader visible before the rotation starts. onAnimationStart then starts its
        // background frames.
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    /**
     * Stops the frames and the rotation, resets the rotation and hides the loader, so the next
     * startShowingProgress starts both animations again.
     */
    private void stopShowingProgress() {
        animationDrawable.stop();
        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches one page of the accounts mUserId follows and calls itself for the next page. The
     * first page has no query string; later pages pass the previous next_max_id and a rank token
     * of "userId_uuid". For example, user 42, uuid "u1" and cursor "abc" give
     * ".../friendships/42/following/?max_id=abc&ig_sig_key_version=4&rank_token=42_u1".
     */
    private void fetchFollowings(final String mUserId, String nextMaxId) {
        String uuid = loginPref.getString("uuid", "");
        String rankToken = mUserId.toString() + "_" + uuid;
        String URL = null;
        if (nextMaxId == null) {
            URL = BASE_URL + "friendships/" + mUserId + "/following/";
        } else {
            URL = BASE_URL + "friendships/" + mUserId + "/following/" + "?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // A new client is built for every page. Its jar sends the saved cookies with each request
        // and drops any cookies the response sets.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return Mutual.this.cookies;
                    }
                })
                .build();

        // These headers are built from constants only; the page URL is the only part that changes.
        final Request request = new Request.Builder()
                .header("User-Agent", InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(URL)
                .build();
        // enqueue runs the request off the main thread, and both callbacks arrive on an OkHttp
        // worker thread. View work is therefore posted with runOnUiThread, skipped when the
        // fragment is detached.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        // On a network failure the spinner stops and no rows are built. Pages
                        // already added stay in followingsData.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        // string() reads and consumes the whole body, so it can be read only once.
                        String responseString = responseBody.string();

                        try {
                            JSONObject json_userData = new JSONObject(new String(responseString));

                            // A status containing "fail" logs the account out on the UI thread.
                            // Parsing still continues, and if the reply also lacks "users",
                            // getJSONArray throws into the catch below.
                            if (json_userData.has("status") && json_userData.getString("status").contains("fail")) {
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
                            // Each element must be an object with pk, username, full_name and
                            // profile_pic_url. A missing key throws JSONException and ends the
                            // whole fetch at this page.
                            JSONArray users = json_userData.getJSONArray("users");

                            System.out.println("Following users : " + users.length());

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject jsonObject = users.getJSONObject(i);
                                String id = jsonObject.getString("pk");
                                String username = jsonObject.getString("username");
                                String fullName = jsonObject.getString("full_name");
                                String profile_pic_url = jsonObject.getString("profile_pic_url");

                                FollowingsData followingsData1 = new FollowingsData();
                                followingsData1.setId(id);
                                followingsData1.setUserName(username);
                                followingsData1.setFullName(fullName);
                                followingsData1.setProfilePicUrl(profile_pic_url);
                                // Pages are appended in order, so followingsData keeps the order
                                // the server sent.
                                followingsData.add(followingsData1);
                            }

                            // big_list true means more pages follow, and next_max_id is the cursor
                            // for the next request.
                            boolean isBig_list = json_userData.getBoolean("big_list");
                            System.out.println("following big_list : " + isBig_list);

                            if (isBig_list) {
                                String nextMaxId = json_userData.getString("next_max_id");
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                                // The next page is requested from this callback thread. Each call
                                // only enqueues a request and returns, so the stack does not grow
                                // with the page count.
                                fetchFollowings(mUserId, nextMaxId);


                            } else {
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                                // The follower fetch starts only after the last following page, so
                                // the intersection in fetchFollowers sees the complete following
                                // list.
                                fetchFollowers(mUserId, null);

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A JSON error is turned into a failure, so the spinner stops instead
                            // of spinning forever.
                            onFailure(call, new IOException(e));
                        }
                    }
                });

    }

    /**
     * Clears the login, cookie, account and two recent-unfollower files for the current account,
     * and keeps its favourites and history. It removes the account from TOTAL_USER, makes the
     * first remaining account current or clears both files when none remain, resets the app
     * object's caches and restarts the launch activity. With no current name, it shows an error
     * and uses the same alarm-and-exit relaunch as getLoginCookies.
     */
    private void logoutUser() {
        String currUser = currentUser.getString("CURRENT_USER", null);
        if (currUser != null) {
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);

            recentUnfollowersPref = getActivity().getSharedPreferences(RECENT_PREF_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Activity.MODE_PRIVATE);
            recentUnfollowersPrefShow = getActivity().getSharedPreferences(RECENT_PREF_SHOW_BASE_FLAG + "_" + currUser.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            // Shared by all accounts, so it is opened without a user suffix.
            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO", Activity.MODE_PRIVATE);

            // commit writes synchronously, so the cleared state is on disk before the restart
            // below.
            loginPref.edit().clear().commit();
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();
            recentUnfollowersPref.edit().clear().commit();
            recentUnfollowersPrefShow.edit().clear().commit();

            // The account switch and the restart happen only when this list exists. If it is
            // missing, the files are cleared but the screen stays as it is.
            String totalUserList = totalUserInfo.getString("TOTAL_USER", null);

            if (totalUserList != null) {
                Gson gson = new Gson();
                String[] users = gson.fromJson(totalUserList, String[].class);
                List<String> userList = new ArrayList<String>();
                Collections.addAll(userList, users);

                // The stored name is lowercased and trimmed after a switch, so entries are
                // compared in that form.
                for (int position = userList.size() - 1; position >= 0; position--) {
                    if (userList.get(position).toLowerCase(Locale.getDefault()).trim().equals(currUser.toLowerCase(Locale.getDefault()).trim())) {
                        userList.remove(position);
                    }
                }

                String user_list = gson.toJson(userList);
                SharedPreferences.Editor editor = totalUserInfo.edit();
                editor.putString("TOTAL_USER", user_list);
                editor.commit();
                // The first remaining entry becomes current. It is stored normalised, because the
                // preference file names are built from the normalised form.
                if (userList.size() > 0) {
                    //switch to the another user which is present in list
                    System.out.println("After Logout Switching to Existing User");
                    String newUser = userList.get(0);
                    System.out.println("newUser : " + newUser);
                    SharedPreferences.Editor editor1 = currentUser.edit();
                    editor1.putString("CURRENT_USER", newUser.toLowerCase(Locale.getDefault()).trim());
                    editor1.commit();

                } else {
                    // With no accounts left, both files are emptied, so the next launch finds no
                    // CURRENT_USER.
                    currentUser.edit().clear().commit();
                    totalUserInfo.edit().clear().commit();
                }

                // Dropping the cached lists and their completion flags makes the next screen fetch
                // fresh data instead of reusing the removed account's lists.
                if (app != null) {
                    app.clearFollowingsData();
                    app.clearFollowersData();
                    app.setFollowersDataFetchingCompleted(false);
                    app.setFollowingDataFetchingCompleted(false);
                }

                // restart the app from its launch screen
                Context context = getActivity().getBaseContext();
                Intent mStartActivity = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance of the
                // launch activity, so the restart starts from the entry screen.
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
            }
        } else {
            Toast error_to = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            error_to.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            error_to.show();

            // Reached when the current name vanished before logout. The activity is not finished
            // first, and System.exit ends the process after the alarm is set.
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    /**
     * Pages through the accounts that follow mUserId, the same way fetchFollowings pages its list.
     * After the last page it builds the mutual rows and hands them to setupInstaMutualAdapter.
     * This path does not check for a "fail" status.
     */
    private void fetchFollowers(final String mUserId, String nextMaxId) {
        String uuid = loginPref.getString("uuid", "");
        String rankToken = mUserId.toString() + "_" + uuid;
        String URL = null;
        if (nextMaxId == null) {
            URL = BASE_URL + "friendships/" + mUserId + "/followers/";
        } else {
            URL = BASE_URL + "friendships/" + mUserId + "/followers/" + "?max_id=" + nextMaxId + "&ig_sig_key_version=4&rank_token=" + rankToken;
        }
        // Same cookie-jar client as the following fetch: saved cookies go out, cookies from the
        // response are ignored.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return Mutual.this.cookies;
                    }
                })
                .build();

        //headers
        Request request = new Request.Builder()
                .header("User-Agent", InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(URL)
                .build();

        // Callbacks arrive on an OkHttp thread, as in fetchFollowings.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stopShowingProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        ResponseBody responseBody = response.body();
                        // The body is consumed here, so later code works only with responseString.
                        String responseString = responseBody.string();

                        try {
                            JSONObject json_userData = new JSONObject(new String(responseString));
                            // Same field requirements as the following pages. A missing key or a
                            // missing "users" array goes to the catch and stops the spinner.
                            JSONArray users = json_userData.getJSONArray("users");
                            System.out.println("Followers users : " + users.length());

                            for (int i = 0; i < users.length(); i++) {
                                JSONObject jsonObject = users.getJSONObject(i);
                                String id = jsonObject.getString("pk");
                                String username = jsonObject.getString("username");
                                String fullName = jsonObject.getString("full_name");
                                String profile_pic_url = jsonObject.getString("profile_pic_url");
                                FollowersData followersData1 = new FollowersData();
                                followersData1.setId(id);
                                followersData1.setUserName(username);
                                followersData1.setFullName(fullName);
                                followersData1.setProfilePicUrl(profile_pic_url);
                                followersData.add(followersData1);

                            }

                            boolean isBig_list = json_userData.getBoolean("big_list");

                            // More pages remain. The next call starts from the cursor this reply
                            // returned.
                            if (isBig_list) {
                                String nextMaxId = json_userData.getString("next_max_id");
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                                fetchFollowers(mUserId, nextMaxId);


                            } else {
                                // The mutual rows keep the order of followingsData. For example,
                                // followings [1,2,3] and followers [3,1] give data [1,3].
                                for (int i = 0; i < followingsData.size(); i++) {

                                    String followingId = followingsData.get(i).getId();

                                    boolean flag = false;

                                    for (int j = 0; j < followersData.size(); j++) {
                                        // A following counts as mutual when its id equals the id
                                        // of some non-null follower; the inner scan stops at the
                                        // first match. The cost is followings × followers
                                        // comparisons, so 500 followings and 800 followers take up
                                        // to 400,000 checks on the OkHttp callback thread.
                                        if (followersData.get(j) != null && followingId.equals(followersData.get(j).getId())) {
                                            flag = true;
                                            break;
                                        }


                                    }
                                    // Only followings with a matching follower become rows. Their
                                    // fields are copied from the following entry, not from the
                                    // follower entry.
                                    if (flag) {

                                        String id = followingsData.get(i).getId();
                                        String userName = followingsData.get(i).getUserName();
                                        String fullName = followingsData.get(i).getFullName();
                                        String profile_pic_url = followingsData.get(i).getProfilePicUrl();

                                        MutualData mutualData = new MutualData();
                                        mutualData.setId(id);
                                        mutualData.setUserName(userName);
                                        mutualData.setFullName(fullName);
                                        mutualData.setProfilePicUrl(profile_pic_url);
                                        data.add(mutualData);
                                    }
                                }
                                // The title change is posted to the UI thread, while the
                                // intersection above ran on the callback thread.
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // When the fragment is not visible, the title uses a
                                            // fixed English label instead of the string resource.
                                            if (isVisible()) {
                                                String str = getResources().getString(R.string.mutual_label) + " (" + data.size() + ")";
                                                toolbar.setTitle(str);
                                            } else {
                                                //put string to resource string
                                                String str = "Mutual" + " (" + data.size() + ")";
                                                toolbar.setTitle(str);
                                            }
                                        }
                                    });
                                }
                                // Releases the connection once the body has been consumed and the
                                // rows are built.
                                if (responseBody != null) {
                                    responseBody.close();
                                }
                                // Called from the callback thread. setupInstaMutualAdapter posts
                                // its own view work.
                                setupInstaMutualAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }

                    }
                });

    }

    /**
     * Chooses between the list and the empty label on the UI thread, and stops the spinner either
     * way. An adapter is created only when data has rows, so adapter stays null when there are
     * none.
     */
    private void setupInstaMutualAdapter() {
        if (data.size() > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        noMutualLabel.setVisibility(View.INVISIBLE);
                        // The new adapter takes its snapshot of data now. Rows added to data later
                        // are missing from the full list that an empty search restores.
                        adapter = new InstaMutualAdapter();
                        mutualList.setAdapter(adapter);
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        // The list is left without an adapter, so it shows nothing behind the
                        // label.
                        noMutualLabel.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reuses the unfollowers menu resource and hides its delete-all and refresh items, which
        // this screen does not handle.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.searchBar);
        menu.findItem(R.id.deleteAll).setVisible(false);
        menu.findItem(R.id.refreshData).setVisible(false);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        // Text changes go to onQueryTextChange, which filters the adapter.
        searchView.setOnQueryTextListener(this);
        // Expands the search field at once instead of showing it only as an icon.
        searchView.setIconified(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item works through its action view, so selecting it needs no further handling
        // here.
        if (item.getItemId() == R.id.searchBar) {

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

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
     * The rotation and the frame animation start together, so the loader spins and cycles its
     * frames at the same time.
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
     * Opens the tapped account's profile. It first targets the package set in setPackage with a
     * "_u/" link; if no activity handles that, it opens the plain profile URL with whatever app
     * handles it. position indexes data, which is the filtered subset during a search.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isSingleUnfollow) {
            return;
        }

        // Read at tap time, so a filtered list gives the username of the visible row.
        String userNameNew = data.get(position).getUserName();

        Uri uri = Uri.parse("http://instagram.com/_u/" + userNameNew);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

        // Limits the intent to one package. Without that package installed, startActivity throws
        // ActivityNotFoundException and the fallback below runs.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/" + userNameNew)));
        }
    }

    /**
     * Toggles the long-pressed account as a favourite, but only for rows on screen. It plays an
     * expand animation on the avatar container, then adds or removes the account id in the
     * TOTAL_FAV_USER JSON list and updates the heart and background to match. Returning true
     * consumes the press, so onItemClick does not also run.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        if (isSingleUnfollow) {
            return false;
        }


        // Resolved from the list's visible children, because an adapter position does not equal a
        // child index once the list has scrolled.
        final View wantedView;
        final int wantedPosition = position; // Whatever position you're looking for

        int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount(); // This is the same as child #0
        int wantedChild = wantedPosition - firstPosition;
        // Say, first visible position is 8, you want position 10, wantedChild will now be 2
        // So that means your view is child #2 in the ViewGroup:
        if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
            Log.w("Mutual Followers", "Unable to get view for desired position, because it's not being displayed on screen.");
            return false;
        }
        // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
        wantedView = mutualList.getChildAt(wantedChild);
        // Only the avatar container is animated. If the row layout has no such view, nothing
        // happens but the press is still consumed.
        final View wantedLayout = wantedView.findViewById(R.id.profileImageContainer);
        if (wantedLayout != null) {
            final Animation expandIn = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
            wantedLayout.startAnimation(expandIn);

            //add listener for wantedLayout
            expandIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The heart is looked up when the animation ends, in the same row view that
                    // was animated.
                    LikeButton favouriteBtnNew = (LikeButton) wantedView.findViewById(R.id.favouriteBtn);
                    if (favouriteBtnNew != null) {
                        favouriteBtnNew.setEnabled(true);

                        SharedPreferences.Editor editor = favUnfavPref.edit();

                        String totalFavList = favUnfavPref.getString("TOTAL_FAV_USER", null);

                        // First favourite for this account: a new one-element list is saved and
                        // the row shows the favourite state.
                        if (totalFavList == null) {
                            List<String> favList = new ArrayList<String>();
                            favList.add(data.get(position).getId());
                            Gson gson = new Gson();
                            String favlist = gson.toJson(favList);
                            editor.putString("TOTAL_FAV_USER", favlist);
                            editor.commit();
                            favouriteBtnNew.setLiked(true);
                            wantedLayout.setBackgroundResource(R.drawable.circle_background_fav);
                        } else {
                            Gson gson = new Gson();
                            String[] favTotal = gson.fromJson(totalFavList, String[].class);
                            List<String> favList = new ArrayList<String>();
                            Collections.addAll(favList, favTotal);

                            // check whether the user is already a favourite
                            String idNew = data.get(position).getId();
                            // Toggles membership. With the list ["7","9"], pressing id "9" leaves
                            // ["7"] with the heart cleared and the plain background; pressing id
                            // "5" gives ["7","9","5"] with the heart set.
                            if (favList.contains(idNew)) {
                                //exists
                                int index = favList.indexOf(idNew);
                                favList.remove(idNew);
                                favouriteBtnNew.setLiked(false);
                                wantedLayout.setBackgroundResource(R.drawable.circle_background);
                            } else {
                                favList.add(idNew);
                                favouriteBtnNew.setLiked(true);
                                wantedLayout.setBackgroundResource(R.drawable.circle_background_fav);
                            }


                            // The whole list is rewritten after each toggle, and commit saves it
                            // synchronously.
                            String totalFavUser = gson.toJson(favList);
                            editor.putString("TOTAL_FAV_USER", totalFavUser);
                            editor.commit();
                        }
                        // performClick runs the click listener set in getView. That listener sets
                        // the heart's visibility from the list saved above and plays the burst
                        // animation.
                        favouriteBtnNew.performClick();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // The long press is consumed even when the row has no avatar container.
        return true;
    }

    /**
     * Binds data rows to list rows. copyList holds every row from construction time; filter
     * rebuilds data from it, and updateCopyList removes unfollowed accounts from it. getView also
     * wires each row's unfollow button and favourite heart.
     */
    private class InstaMutualAdapter extends BaseAdapter {
        /**
         * Shared by every heart burst: deceleration for the circles, overshoot for the icon pop
         * and accelerate-decelerate for the dots.
         */
        private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR
                = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);

        /**
         * The unfiltered row list. After construction it changes only through updateCopyList.
         */
        private List<MutualData> copyList;

        /**
         * A single holder field reused by every getView call. It is set at the start of each call
         * before anything reads it.
         */
        ViewHolder holder;

        public InstaMutualAdapter() {
            // copyList gets its own list object, so clearing data in filter leaves the snapshot
            // intact.
            this.copyList = new ArrayList<MutualData>();
            copyList.addAll(data);
        }

        /**
         * Removes every snapshot entry whose id equals removeId. iterator.remove is used because
         * removing through the list inside the loop would throw ConcurrentModificationException.
         */
        public void updateCopyList(String removeId) {
            for (Iterator<MutualData> iterator = copyList.iterator(); iterator.hasNext(); ) {
                MutualData currentData = iterator.next();
                // Rows are removed by id equality, the same rule used for the followings list.
                if (currentData.getId().equals(removeId)) {
                    // Remove the current element from the iterator and the list.
                    iterator.remove();
                }
            }
        }

        /**
         * Rebuilds data from copyList with a case-insensitive substring match on the username,
         * keeping the snapshot's order. For example, "AL" keeps "alice" and "sally" and drops
         * "bob". An empty query restores every snapshot row.
         */
        public void filter(String text) {
            data.clear();
            if (text.isEmpty()) {
                data.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    // toLowerCase() with no argument uses the default locale on both sides, so the
                    // two strings are compared in the same case form.
                    if (copyList.get(i).getUserName().toLowerCase().contains(text.toLowerCase())) {
                        data.add(copyList.get(i));
                    }
                }
                notifyDataSetChanged();
            }

        }


        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across filtering or removal.
            return position;
        }

        /**
         * Builds or recycles a row, then sets its picture, names, unfollow handler, heart handler
         * and favourite state. Every favourite branch sets visibility, enabled state, liked state
         * and background, so a recycled row never keeps the previous row's look.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // New rows are inflated once and their child views are cached in the tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                LayoutInflater layoutInflater = getLayoutInflater();
                convertView = layoutInflater.inflate(R.layout.mutual_list_row, parent, false);
                holder.profileImage = (CircleImageViewNew) convertView.findViewById(R.id.profileImage);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.unfollow = (Button) convertView.findViewById(R.id.unfollow);
                holder.fullName = (TextView) convertView.findViewById(R.id.fullName);
                holder.profileImageContainer = (RelativeLayout) convertView.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = (LikeButton) convertView.findViewById(R.id.favouriteBtn);
                convertView.setTag(holder);


            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The list can ask for a position that data no longer has after a filter or removal;
            // the recycled view is then returned without new data.
            if (position >= data.size()) {
                return convertView;
            }
            // Loads the avatar into the circular view. The login icon shows when the load fails or
            // the URL is null.
            Glide.with(((DrawerActivity) getActivity()))
                    .load(data.get(position).getProfilePicUrl())
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);

            holder.userName.setText("@" + data.get(position).getUserName());

            String fullName = data.get(position).getFullName();

            // A null or empty full name falls back to the username, so the second line is never
            // blank.
            if (fullName == null) {
                holder.fullName.setText(data.get(position).getUserName());
            } else if (fullName.isEmpty() || fullName.length() == 0) {
                holder.fullName.setText(data.get(position).getUserName());
            } else {
                holder.fullName.setText(data.get(position).getFullName());
            }

            // The listener captures this bind's position and re-checks it against data when
            // tapped, because data may have changed since the bind.
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignores taps while another unfollow is pending.
                    if (isSingleUnfollow) {
                        return;
                    }
                    if (position >= data.size()) {
                        return;
                    }

                    ((Button) v).setText(getResources().getString(R.string.unfollowing));

                    // Only one unfollow may run at a time. This flag also blocks item clicks and
                    // long-clicks, and it is cleared on request failure, on an error status and at
                    // the end of the success path on the UI thread.
                    isSingleUnfollow = true;
                    // The id is read at tap time and passed with the position, so unFollowUser
                    // gets the row the user actually tapped.
                    String id = data.get(position).getId();

                    unFollowUser(id, position);
                }
            });
            // Runs on a real tap or on performClick from the long-press and bind paths. It sets
            // the heart's visibility from the saved favourite list, then restarts the burst
            // animation from zero.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String totalFavList = favUnfavPref.getString("TOTAL_FAV_USER", null);

                    // With no favourites saved, the visibility is left unchanged and only the
                    // animation runs.
                    if (totalFavList != null) {
                        Gson gson = new Gson();
                        String[] favTotal = gson.fromJson(totalFavList, String[].class);
                        List<String> favList = new ArrayList<String>();
                        Collections.addAll(favList, favTotal);

                        // show the button only while the user is a favourite
                        String idNew = data.get(position).getId();
                        System.out.println("clickedId : " + idNew);
                        if (favList.contains(idNew)) {
                            v.setVisibility(View.VISIBLE);
                        } else {
                            v.setVisibility(View.INVISIBLE);
                        }


                    }
                    // The icon comes from the support library's id, and the dots and circle from
                    // the LikeButton library's layout. The casts require those views inside the
                    // button.
                    final ImageView icon = (ImageView) v.findViewById(android.support.v4.R.id.icon);
                    final DotsView dotsView = (DotsView) v.findViewById(R.id.dots);
                    final CircleView circleView = (CircleView) v.findViewById(R.id.circle);

                    // Cancels any running icon animation and zeroes every part, so fast repeated
                    // taps always restart the burst from the beginning.
                    icon.animate().cancel();
                    icon.setScaleX(0);
                    icon.setScaleY(0);
                    circleView.setInnerCircleRadiusProgress(0);
                    circleView.setOuterCircleRadiusProgress(0);
                    dotsView.setCurrentProgress(0);

                    AnimatorSet animatorSet = new AnimatorSet();

                    // Timeline from start: outer circle 0–250 ms, inner circle 200–400 ms, icon
                    // scale 250–600 ms with overshoot, dots 50–950 ms. The whole burst lasts 950
                    // ms.
                    ObjectAnimator outerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.OUTER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                    outerCircleAnimator.setDuration(250);
                    outerCircleAnimator.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator innerCircleAnimator = ObjectAnimator.ofFloat(circleView, CircleView.INNER_CIRCLE_RADIUS_PROGRESS, 0.1f, 1f);
                    innerCircleAnimator.setDuration(200);
                    innerCircleAnimator.setStartDelay(200);
                    innerCircleAnimator.setInterpolator(DECCELERATE_INTERPOLATOR);

                    ObjectAnimator starScaleYAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_Y, 0.2f, 1f);
                    starScaleYAnimator.setDuration(350);
                    starScaleYAnimator.setStartDelay(250);
                    starScaleYAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator starScaleXAnimator = ObjectAnimator.ofFloat(icon, ImageView.SCALE_X, 0.2f, 1f);
                    starScaleXAnimator.setDuration(350);
                    starScaleXAnimator.setStartDelay(250);
                    starScaleXAnimator.setInterpolator(OVERSHOOT_INTERPOLATOR);

                    ObjectAnimator dotsAnimator = ObjectAnimator.ofFloat(dotsView, DotsView.DOTS_PROGRESS, 0, 1f);
                    dotsAnimator.setDuration(900);
                    dotsAnimator.setStartDelay(50);
                    dotsAnimator.setInterpolator(ACCELERATE_DECELERATE_INTERPOLATOR);

                    // All five run at once, and their own start delays stagger them.
                    animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator, starScaleYAnimator, starScaleXAnimator, dotsAnimator);

                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // A cancelled burst falls back to its resting look: no circles, no
                            // dots and full-size icon.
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

            // The saved favourite list is parsed again for every bound row, because a long press
            // can change it at any time.
            String totalFavList = favUnfavPref.getString("TOTAL_FAV_USER", null);

            if (totalFavList != null) {
                Gson gson = new Gson();
                String[] favTotal = gson.fromJson(totalFavList, String[].class);
                List<String> favList = new ArrayList<String>();
                Collections.addAll(favList, favTotal);

                //check the presence of favourite

                if (favList.contains(data.get(position).getId())) {
                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                    holder.favouriteBtn.setEnabled(true);
                    holder.favouriteBtn.setLiked(true);
                    // Clicking a favourite row's heart during bind replays the burst each time
                    // that row is shown.
                    holder.favouriteBtn.performClick();
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                } else {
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

            return convertView;
        }

        /**
         * Cached child views of one row, stored in the row's tag.
         */
        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName;
            TextView fullName;
            Button unfollow;
            RelativeLayout profileImageContainer;
            LikeButton favouriteBtn;
        }
    }

    /**
     * Builds a parameter object from the saved login fields and the target id, serialises it to
     * JSON, signs it with hmacSha256 and posts it to the destroy endpoint. The row object is
     * captured before the request, so the history entry and the row removal refer to the account
     * that was tapped even if a search changes data meanwhile.
     */
    private void unFollowUser(final String id, final int position) {
        final MutualData user = data.get(position);

        String uuid = loginPref.getString("uuid", "");
        String user_id = loginPref.getString("user_id", "");
        String csrftoken = loginPref.getString("csrftoken", "");
        UserUnfollowParameters userUnfollowParameters = new UserUnfollowParameters(uuid, user_id, id, csrftoken);
        // The JSON text is both the signed message and the part after the dot in signed_body, so
        // the two must be the same string.
        String message = getJsonString(userUnfollowParameters);

        try {
            // The signature comes back URL-encoded and is decoded here, because FormBody encodes
            // the form values again.
            String str = URLDecoder.decode(LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, message));

            // Same cookie setup as the fetches: the stored cookies go out, and response cookies
            // are dropped.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            return Mutual.this.cookies;
                        }
                    })
                    .build();


            // The form body holds the key version and "signature.message" in signed_body.
            RequestBody requestBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", str + "." + message)
                    .build();

            // The target account's id goes in the path as well as inside the signed message.
            String URL = BASE_URL + "friendships/destroy/" + id + "/";

            final Request request = new Request.Builder()
                    .url(URL)
                    .post(requestBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            // The callbacks run on an OkHttp thread. The success bookkeeping runs on the UI thread
            // because it changes data and the list.
            okHttpClient.newCall(request)
                    .enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // A network failure clears the flag so that later taps work again.
                            // data and the lists are left unchanged.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        isSingleUnfollow = false;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            ResponseBody responseBody = response.body();

                            // Only a 2xx reply removes the account. Any other status clears the
                            // flag in the else branch, on the callback thread.
                            if (response.isSuccessful()) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // On success the user is dropped from the followings
                                            // list, matching by id equality, and the trimmed
                                            // list is handed to the app object so other screens
                                            // see it.
                                            for (Iterator<FollowingsData> iterator = followingsData.iterator(); iterator.hasNext(); ) {
                                                FollowingsData currentData = iterator.next();
                                                if (currentData.getId().equals(id)) {
                                                    // Remove the current element from the iterator and the list.
                                                    iterator.remove();
                                                }
                                            }

                                            // Hands the trimmed list to the app object, so other
                                            // screens that read its cache no longer list the
                                            // unfollowed account.
                                            app.setFollowingsData(followingsData);

                                            // The history entry is read from the tapped user, and
                                            // the row is found again by that user, because a
                                            // search typed meanwhile may have refiltered data.
                                            UnfollowingHistoryData unfollowingHistoryData = new UnfollowingHistoryData();
                                            String idNew = user.getId();
                                            String userName = user.getUserName();
                                            String fullName = user.getFullName();
                                            String profile_pic_url = user.getProfilePicUrl();
                                            // Stores the unfollow time in epoch milliseconds with
                                            // the history entry.
                                            long unfollowTime = System.currentTimeMillis();
                                            unfollowingHistoryData.setId(idNew);
                                            unfollowingHistoryData.setUserName(userName);
                                            unfollowingHistoryData.setFullName(fullName);
                                            unfollowingHistoryData.setProfilePicUrl(profile_pic_url);
                                            unfollowingHistoryData.setUnfollowTime(unfollowTime);
                                            historyData.add(unfollowingHistoryData);
                                            SharedPreferences.Editor edit = unfollowHistoryPref.edit();
                                            edit.putString("UNFOLLOWING_HISTORY", new Gson().toJson(historyData));
                                            // apply writes the history in the background, so the
                                            // UI thread is not blocked by the file write.
                                            edit.apply();
                                            // The user is removed from the visible list and from
                                            // the adapter's full copy. Without the second removal,
                                            // clearing the search box would bring the unfollowed
                                            // user back. -1 means a search hides the row.
                                            int pos = data.indexOf(user);
                                            data.remove(user);

                                            if (adapter != null) {
                                                adapter.updateCopyList(id);
                                            }


                                            //startAnimation
                                            // The slide-out runs only when the removed row is on
                                            // screen.
                                            int firstPosition = mutualList.getFirstVisiblePosition() - mutualList.getHeaderViewsCount(); // This is the same as child #0
                                            // The list index is turned into a child index. For
                                            // example, pos 5 with the first visible row at 3
                                            // animates child 2.
                                            int wantedChild = pos - firstPosition;
                                            // Say, first visible position is 8, you want position 10, wantedChild will now be 2
                                            // So that means your view is child #2 in the ViewGroup:
                                            if (wantedChild < 0 || wantedChild >= mutualList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                // Off-screen rows are refreshed at once, because no
                                                // slide-out will run to trigger the refresh.
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // Could also check if wantedPosition is between listView.getFirstVisiblePosition() and listView.getLastVisiblePosition() instead.
                                                View wantedView = mutualList.getChildAt(wantedChild);

                                                // The delete animation's end listener calls
                                                // notifyDataSetChanged, so the row is redrawn only
                                                // after it has slid out.
                                                wantedView.startAnimation(deleteAnimation);
                                            }

                                            // The count in the title is updated after each
                                            // unfollow.
                                            if (isVisible()) {
                                                String str = getResources().getString(R.string.mutual_label) + " (" + data.size() + ")";
                                                toolbar.setTitle(str);
                                            } else {
                                                String str = "Mutual" + " (" + data.size() + ")";
                                                toolbar.setTitle(str);
                                            }

                                            // Cleared last on the success path, so no other
                                            // unfollow can start while this bookkeeping runs.
                                            isSingleUnfollow = false;

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    responseBody.close();
                                                }
                                            });
                                        }
                                    });

                                }


                            } else {
                                isSingleUnfollow = false;
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gson writes the parameter object's fields as JSON; that text is what gets signed and sent.
     */
    private String getJsonString(UserUnfollowParameters userUnfollowParameters) {
        Gson gson = new Gson();
        String json = gson.toJson(userUnfollowParameters);
        return json;
    }

    private void setUpInterstitialAds() {

    }


    private void showInterstitialAds() {

    }

    /**
     * Decides between the cached lists and the network fetch. When both app completion flags are
     * set, it builds the mutual rows from the cached lists on the background thread; otherwise, or
     * when app is null, it posts fetchSelfMutual to the UI thread.
     */
    private class FetchMutualData extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground. The cast requires the application class
            // to be AppContext.
            app = ((AppContext) getActivity().getApplicationContext());
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (app != null) {
                boolean followingFetchingCompleted = app.isFollowingDataFetchingCompleted();
                boolean followerFetchingCompleted = app.isFollowersDataFetchingCompleted();
                // Both caches must be complete. If either fetch is unfinished, the network path
                // runs instead.
                if (followingFetchingCompleted && followerFetchingCompleted) {
                    if (followingsData != null) {
                        // The fragment's own lists are emptied, then the fields are set to the
                        // lists the app object returns.
                        followingsData.clear();
                    }
                    if (followersData != null) {
                        followersData.clear();
                    }
                    followingsData = app.getFollowingsData();
                    followersData = app.getFollowersData();
                    //fetch mutual data

                    System.out.println("Followers data size : " + followersData.size());

                    // The intersection runs on the AsyncTask thread and keeps the order of the
                    // followings.
                    for (int i = 0; i < followingsData.size(); i++) {

                        String followingId = followingsData.get(i).getId();

                        boolean flag = false;

                        for (int j = 0; j < followersData.size(); j++) {

                            // Same mutual rule as the network path: a following is kept when its
                            // id equals some non-null follower id. For example, 300 × 300 lists
                            // take up to 90,000 comparisons on the AsyncTask thread.
                            if (followersData.get(j) != null && followingId.equals(followersData.get(j).getId())) {
                                flag = true;
                                break;
                            }


                        }
                        if (flag) {

                            String id = followingsData.get(i).getId();
                            String userName = followingsData.get(i).getUserName();
                            String fullName = followingsData.get(i).getFullName();
                            String profile_pic_url = followingsData.get(i).getProfilePicUrl();

                            MutualData mutualData = new MutualData();
                            mutualData.setId(id);
                            mutualData.setUserName(userName);
                            mutualData.setFullName(fullName);
                            mutualData.setProfilePicUrl(profile_pic_url);
                            data.add(mutualData);
                        }
                    }
                    // Only the title change is posted here. setupInstaMutualAdapter below posts
                    // its own UI work.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isVisible()) {
                                    String str = getResources().getString(R.string.mutual_label) + " (" + data.size() + ")";
                                    toolbar.setTitle(str);
                                } else {
                                    //put string to resource string
                                    String str = "Mutual" + " (" + data.size() + ")";
                                    toolbar.setTitle(str);
                                }
                            }
                        });
                    }
                    setupInstaMutualAdapter();
                } else {
                    // fetchSelfMutual changes views, so it is posted to the UI thread and not run
                    // on this background thread.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchSelfMutual();
                            }
                        });
                    }

                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchSelfMutual();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            stopShowingProgress();
        }
    }
}
