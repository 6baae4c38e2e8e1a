/*
 * Shows the followers of the logged-in account whom that account does not follow, and lets the
 * user follow them back, remove them as followers, or filter them by user name. On start it reads
 * the current user name and that user's preference files and rebuilds the session cookies. It then
 * either reuses the followings and followers lists cached in the application object or pages
 * through the followings endpoint and then the followers endpoint. The two lists are compared by
 * id to fill data, which backs the list adapter; the adapter keeps copyList as the unfiltered set,
 * so a search can rebuild data from it. Follow and remove are signed POST requests whose replies
 * update data, copyList, the cached lists and the toolbar count on the UI thread, and two flags
 * allow only one follow and one remove at a time. When no current user is stored, or a listing
 * reply reports a failure, the stored login is cleared and the app restarts.
 */
package com.caldanor.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.follow.follower.for_.instagram.R;
import com.caldanor.dataprovider.FollowersData;
import com.caldanor.dataprovider.FollowingsData;
import com.caldanor.dataprovider.NonFollowingFollowersData;
import com.caldanor.instalogin.AppContext;
import com.caldanor.instalogin.LoginActivity;
import com.caldanor.instalogin.LoginActivityNew;
import com.caldanor.instaloginparameters.UserRemoveParameters;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
import com.caldanor.instaunfollower.DrawerActivity;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.IGListView;
import com.caldanor.utils.InstaConstants;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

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
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowBack extends Fragment implements SearchView.OnQueryTextListener, Animation.AnimationListener, AdapterView.OnItemClickListener {

    /**
     * Prefixes for per-account preference file names. Each is joined with "_" and the lowercased,
     * trimmed user name, so "LOGIN" and the user "Alice " give the file "LOGIN_alice".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    private final String FOLLOW_REQUESTED_BASE_FLAG = "FOLLOW_REQUESTED";
    /**
     * File "CURRENT_USER" holds, under the key of the same name, the account in use. It is read
     * when the screen starts and rewritten or cleared by logoutUser.
     */
    SharedPreferences currentUser;
    SharedPreferences loginPref;
    SharedPreferences accountInfoPref;
    SharedPreferences cookiePref;
    SharedPreferences followRequestedPref;
    /**
     * Session cookies rebuilt from cookiePref. Every OkHttp client built here hands this same list
     * to every request and ignores cookies the server sends back, so it stays as loaded at start.
     */
    List<Cookie> cookies;
    /**
     * Each flag is set when a follow or remove starts and cleared when its reply is handled or
     * fails. While either is set, further taps on that kind of button are ignored, and taps on a
     * row do not open the profile.
     */
    boolean isUserFollowingInProcess = false;
    boolean isUserRemovingInProcess = false;
    String BASE_URL = "https://i.instagram.com/api/v1/";
    /**
     * Ids of users whose follow request is still pending. They are persisted as a JSON string
     * array under "REQUESTED_USER" in followRequestedPref and make a row's button read Requested.
     */
    List<String> followRequestedData;
    /**
     * Raw followings and followers, filled page by page from the server or taken from the
     * application cache.
     */
    List<FollowingsData> followingsData;
    List<FollowersData> followersData;
    /**
     * Followers not followed back, in followers order. This is the list the adapter shows, and a
     * search replaces its content with matches from the adapter's copyList.
     */
    List<NonFollowingFollowersData> data;

    IGListView followBackList;
    TextView noFollowBackLabel;

    /**
     * Created only when data is non-empty after loading, so it stays null on an empty result or
     * before loading finishes; every caller checks for null.
     */
    InstaFollowBackAdapter adapter;

    /**
     * The loader's background is a frame animation that onAnimationStart starts when animRotate
     * begins, so the image spins and animates at the same time.
     */
    ImageView loader;
    /**
     * Slide-out played on a row that leaves the list. Its end listener refreshes the adapter so
     * that the row vanishes only after it has slid away.
     */
    Animation deleteAnimation;
    AnimationDrawable animationDrawable;
    Animation animRotate;
    Toolbar toolbar;

    /**
     * Application object holding the cached followings and followers and the flags that say
     * whether each was fully fetched. It is set in FetchFollowBackData.onPreExecute and stays null
     * until then.
     */
    AppContext app;

    /**
     * These two files are opened only in logoutUser, to be cleared for the user who is logged out.
     */
    SharedPreferences recentUnfollowersPref;
    SharedPreferences recentUnfollowersPrefShow;
    private final String RECENT_PREF_BASE_FLAG = "REC_UF_MAIN";
    private final String RECENT_PREF_SHOW_BASE_FLAG = "REC_UF";

    /**
     * File "TOTAL_USER_INFO" holds, under "TOTAL_USER", a JSON array of the saved account names;
     * logoutUser removes the leaving account from it.
     */
    SharedPreferences totalUserInfo;

    /**
     * Builds the fragment with someInt stored in its argument bundle, from which onCreate reads it
     * back.
     */
    public static FollowBack newInstance(int someInt) {
        FollowBack follow_back = new FollowBack();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        follow_back.setArguments(args);
        return follow_back;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int someInt = getArguments().getInt("someInt", 5);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the views are looked up in onViewCreated
        // once the layout exists.
        View view = inflater.inflate(R.layout.follow_back, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The order matters: the toolbar is fetched before loading starts because results write
        // their count into its title. The options menu is enabled so the search view is built, and
        // only then does getLoginCookies open the preferences and start loading.
        super.onActivityCreated(savedInstanceState);

        setupToolbar();
        setHasOptionsMenu(true);
        getLoginCookies();
    }

    private void setupToolbar() {
        // The host activity must be a DrawerActivity; any other host makes this cast throw.
        toolbar = ((DrawerActivity) getActivity()).getDrawerToolbar();
        toolbar.setTitle((getResources().getString(R.string.follow_back_label)));
    }

    private void initViews(View view) {
        followBackList = (IGListView) view.findViewById(R.id.followBackList);
        // Row taps go to onItemClick, which opens the tapped user's profile.
        followBackList.setOnItemClickListener(this);
        noFollowBackLabel = (TextView) view.findViewById(R.id.noFollowBackLabel);

        // Kept hidden until loading finishes with no result, so it never shows over a list that is
        // still loading.
        noFollowBackLabel.setVisibility(View.INVISIBLE);

        loader = (ImageView) view.findViewById(R.id.loader);
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        // The loader's background must be an AnimationDrawable, or this cast throws.
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);

        setupAdd(view);
    }

    /**
     * Opens the current user's preference files, rebuilds cookies and pending requests, prepares
     * the delete animation, and starts FetchFollowBackData. With no current user stored, it
     * restarts the app at the login screen.
     */
    private void getLoginCookies() {
        currentUser = getActivity().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        String userName = currentUser.getString("CURRENT_USER", null);
        if (userName != null) {

            // Each file name uses the lowercased, trimmed user name, matching the form logoutUser
            // stores when it switches accounts.
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            followRequestedPref = getActivity().getSharedPreferences(FOLLOW_REQUESTED_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            cookies = new ArrayList<>();
            // Cookies are stored under the keys "0", "1", and so on up to count minus one. The
            // default of -1 makes the loop run zero times when no count was saved; a count of 3
            // reads the keys "0", "1" and "2".
            int cookieNumber = cookiePref.getInt("cookie_count", -1);
            for (int i = 0; i < cookieNumber; i++) {
                System.out.println("Cookies from pref : " + i);
                Cookie cookie = null;
                try {
                    cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(i), ""));
                    cookies.add(cookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Fresh lists for every load, so results from an earlier run are not mixed in.
            followingsData = new ArrayList<>();
            followersData = new ArrayList<>();
            data = new ArrayList<>();

            followRequestedData = new ArrayList<>();
            // Pending request ids persisted by followUser; for example ["12","34"] restores two
            // ids. Without the key the list starts empty.
            String string = followRequestedPref.getString("REQUESTED_USER", null);
            if (string != null) {
                Gson gson = new Gson();
                String[] arrayStrings = gson.fromJson(string, String[].class);
                Collections.addAll(followRequestedData, arrayStrings);
            }

            deleteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_right);
            deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // data was already changed before the animation began, so this refresh is what
                    // finally drops the row from the list.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Runs off the UI thread to choose between the cached lists and a fresh network fetch.
            new FetchFollowBackData().execute();
        } else {
            // No account is selected, so the screen cannot load.
            Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();

            getActivity().finish();
            // Relaunch the login screen shortly after the process exits
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            // Fixed request code for the relaunch PendingIntent. FLAG_CANCEL_CURRENT replaces any
            // pending intent already made with this code and intent.
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            // Fires 100 ms from now by wall clock, giving System.exit time to end the process
            // before the login screen starts in a new one.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    /**
     * Starts a full network load: reads the account id ("" when missing), shows progress, and
     * fetches the first followings page, which then chains to the followers pages.
     */
    private void fetchFollowBack() {
        String uid = loginPref.getString("user_id", "");

        System.out.println("fetch Self Unfollowers");

        startShowingProgress();

        fetchFollowings(uid, null);
    }

    private void startShowingProgress() {
        // Rotation start triggers onAnimationStart, which starts the frame animation as well.
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    private void stopShowingProgress() {
        // Stops both the frame animation and the rotation and then hides the loader. It touches
        // views, so callers on OkHttp threads post it to the UI thread.
        animationDrawable.stop();
        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches one page of the accounts uid follows and appends it to followingsData. While the
     * reply sets big_list it calls itself with next_max_id; after the last page it starts
     * fetchFollowers. A null maxId requests the first page.
     */
    private void fetchFollowings(String uid, String maxId) {
        String uuid = loginPref.getString("uuid", "");
        String url = null;
        // For uid "42" and uuid "abc" the token is "42_abc". It is sent only on later pages,
        // together with max_id.
        String rank_token = uid + "_" + uuid;

        if (maxId == null) {
            url = BASE_URL + "friendships/" + uid + "/following/";
        } else {
            url = BASE_URL + "friendships/" + uid + "/following/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rank_token;
        }

        // A new client for every page. The cookie jar gives the shared cookies to each request and
        // drops the cookies of each reply.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        Request request = new Request.Builder()
                .header("User-Agent", InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();
        // Callbacks run on an OkHttp thread, so all view work is posted to the UI thread, and
        // getActivity is checked first because the fragment may be detached by then.
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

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
                        ResponseBody body = response.body();
                        // Reads the whole body as a string; this consumes the body, so it can be
                        // read only once.
                        String res = body.string();
                        try {
                            JSONObject jsonObject = new JSONObject(new String(res));

                            // A status containing "fail" logs the user out on the UI thread.
                            // Parsing still goes on; if the reply then lacks "users", the
                            // JSONException below routes it to onFailure.
                            if (jsonObject.has("status")) {
                                String status = jsonObject.getString("status");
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

                            JSONArray users = jsonObject.getJSONArray("users");
                            System.out.println("Following users : " + users.length());

                            // Each user needs pk, username, full_name and profile_pic_url; a
                            // missing field throws JSONException and stops this page and the whole
                            // chain.
                            for (int i = 0; i < users.length(); i++) {

                                JSONObject currentObject = users.getJSONObject(i);
                                String pk = currentObject.getString("pk");
                                String userName = currentObject.getString("username");
                                String fullName = currentObject.getString("full_name");
                                String profilePicUrl = currentObject.getString("profile_pic_url");

                                FollowingsData d = new FollowingsData();
                                d.setId(pk);
                                d.setUserName(userName);
                                d.setFullName(fullName);
                                d.setProfilePicUrl(profilePicUrl);

                                followingsData.add(d);
                            }

                            // big_list true means more pages follow. The body is closed before the
                            // next request starts in either branch.
                            boolean bigList = jsonObject.getBoolean("big_list");
                            System.out.println("following big_list : " + bigList);

                            if (bigList) {
                                String next_max_id = jsonObject.getString("next_max_id");
                                if (body != null) {
                                    body.close();
                                }

                                fetchFollowings(uid, next_max_id);
                            } else {
                                if (body != null) {
                                    body.close();
                                }
                                // Followings are complete, so followers are fetched next. The
                                // comparison in fetchFollowers needs every followings page first.
                                fetchFollowers(uid, null);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Handled like a network failure, so the progress indicator is hidden.
                            onFailure(call, new IOException(e));
                        }
                    }
                });
    }

    /**
     * Clears the stored login, cookies, account info and recent-unfollower files for the current
     * user, removes the user from the saved account list, and either switches to the first
     * remaining account or clears the selection. It then resets the application cache and restarts
     * the app's launch activity. With no current user it shows an error and relaunches the login
     * screen instead.
     */
    private void logoutUser() {
        String userName = currentUser.getString("CURRENT_USER", null);
        if (userName != null) {
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);

            recentUnfollowersPref = getActivity().getSharedPreferences(RECENT_PREF_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            recentUnfollowersPrefShow = getActivity().getSharedPreferences(RECENT_PREF_SHOW_BASE_FLAG + "_" + userName.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            // Shared across accounts, unlike the per-user files above.
            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);

            // commit writes synchronously, so the files are empty before the app restarts below.
            loginPref.edit().clear().commit();
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();

            recentUnfollowersPref.edit().clear().commit();
            recentUnfollowersPrefShow.edit().clear().commit();

            // The account list, removal, switch, cache reset and relaunch all run only when
            // "TOTAL_USER" exists.
            String s = totalUserInfo.getString("TOTAL_USER", null);
            if (s != null) {
                Gson gson = new Gson();
                String[] arrayStrings = gson.fromJson(s, String[].class);
                List<String> arrayList = new ArrayList<>();
                Collections.addAll(arrayList, arrayStrings);

                // The stored name is lowercased and trimmed after a switch, so entries are
                // compared in that form.
                for (int index = arrayList.size() - 1; index >= 0; index--) {
                    // Walking from the end lets remove(index) drop every match without shifting
                    // entries still to be checked; for example [alice, bob, Alice] for the user
                    // "alice" becomes [bob].
                    if (arrayList.get(index).toLowerCase(Locale.getDefault()).trim().equals(userName.toLowerCase(Locale.getDefault()).trim())) {
                        arrayList.remove(index);
                    }
                }

                String json = gson.toJson(arrayList);
                SharedPreferences.Editor editor = totalUserInfo.edit();
                editor.putString("TOTAL_USER", json);
                editor.commit();

                // The first remaining name becomes current, stored lowercased and trimmed; [Bob,
                // carol] makes "bob" current.
                if (arrayList.size() > 0) {
                    System.out.println("After Logout Switching to Existing User");
                    String newUser = arrayList.get(0);
                    System.out.println("newUser : " + newUser);

                    SharedPreferences.Editor currUserEditor = currentUser.edit();
                    currUserEditor.putString("CURRENT_USER", newUser.toLowerCase(Locale.getDefault()).trim());
                    currUserEditor.commit();
                } else {
                    // No account is left, so both files are cleared, and the next start finds no
                    // current user.
                    currentUser.edit().clear().commit();
                    totalUserInfo.edit().clear().commit();
                }

                // Cached lists belong to the account that left, so they are emptied and marked
                // incomplete to force a fresh fetch.
                if (app != null) {
                    app.clearFollowingsData();
                    app.clearFollowersData();

                    app.setFollowersDataFetchingCompleted(false);
                    app.setFollowingDataFetchingCompleted(false);
                }

                // Restarts the app's own launch activity; FLAG_ACTIVITY_CLEAR_TOP clears
                // activities above an existing instance.
                Intent i = getActivity().getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

        } else {
            Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            t.show();

            // Same relaunch as in getLoginCookies: the login screen is scheduled 100 ms ahead and
            // the process exits.
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    /**
     * Fetches one page of the accounts following uid into followersData and recurses while
     * big_list is true. After the last page it builds data from the two full lists, shows the
     * count in the title and sets up the list.
     */
    private void fetchFollowers(String uid, String maxId) {
        String uuid = loginPref.getString("uuid", "");
        String url = null;
        String rank_token = uid + "_" + uuid;

        if (maxId == null) {
            url = BASE_URL + "friendships/" + uid + "/followers/";
        } else {
            url = BASE_URL + "friendships/" + uid + "/followers/?max_id=" + maxId + "&ig_sig_key_version=4&rank_token=" + rank_token;
        }

        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                return cookies;
            }
        }).build();

        Request request = new Request.Builder()
                .header("User-Agent", InstaConstants.USER_AGENT)
                .header("Connection", "close")
                .header("language", "en")
                .header("Accept", "*/*")
                .header("X-IG-Capabilities", "3QI=")
                .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                .url(url)
                .build();
        client.newCall(request)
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
                        ResponseBody body = response.body();
                        String res = body.string();
                        try {
                            JSONObject jsonObject = new JSONObject(new String(res));
                            // Unlike the followings request, a failure status is not checked here;
                            // a reply without "users" goes straight to onFailure.
                            JSONArray users = jsonObject.getJSONArray("users");
                            System.out.println("Followers users : " + users.length());

                            for (int i = 0; i < users.length(); i++) {

                                JSONObject currentObject = users.getJSONObject(i);
                                String pk = currentObject.getString("pk");
                                String userName = currentObject.getString("username");
                                String fullName = currentObject.getString("full_name");
                                String profilePicUrl = currentObject.getString("profile_pic_url");

                                FollowersData d = new FollowersData();
                                d.setId(pk);
                                d.setUserName(userName);
                                d.setFullName(fullName);
                                d.setProfilePicUrl(profilePicUrl);

                                followersData.add(d);
                            }

                            boolean bigList = jsonObject.getBoolean("big_list");
                            if (bigList) {
                                String next_max_id = jsonObject.getString("next_max_id");
                                if (body != null) {
                                    body.close();
                                }

                                fetchFollowers(uid, next_max_id);
                            } else {

                                // Collect followers the user does not follow back
                                for (int i = 0; i < followersData.size(); i++) {

                                    // Each follower is checked against every following by id. For
                                    // followers with ids 1, 2 and 3 and followings containing only
                                    // 2, data gets 1 and 3, in followers order.
                                    String id = followersData.get(i).getId();
                                    boolean isFollowUser = false;

                                    for (int j = 0; j < followingsData.size(); j++) {
                                        if (id.equals(followingsData.get(j).getId())) {
                                            isFollowUser = true;
                                            break;
                                        }
                                    }

                                    if (!isFollowUser) {
                                        String id1 = followersData.get(i).getId();
                                        String userName1 = followersData.get(i).getUserName();
                                        String fullName1 = followersData.get(i).getFullName();
                                        String profilePicUrl1 = followersData.get(i).getProfilePicUrl();

                                        NonFollowingFollowersData d = new NonFollowingFollowersData();
                                        d.setId(id1);
                                        d.setUserName(userName1);
                                        d.setFullName(fullName1);
                                        d.setProfilePicUrl(profilePicUrl1);

                                        data.add(d);
                                    }
                                }
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // When the fragment is visible the title comes from
                                            // follow_back_label; otherwise the fixed text is used.
                                            // Either way the count follows, so 7 results give "…
                                            // (7)".
                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.follow_back_label);
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "Follow Back";
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                        }
                                    });
                                }

                                if (body != null) {
                                    body.close();
                                }

                                // Called on the OkHttp thread; the method posts its own view work
                                // to the UI thread.
                                setupInstaFollowBackAdapter();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, new IOException(e));
                        }
                    }
                });
    }

    /**
     * Shows the list when data has entries, or the empty label when it has none. Both branches
     * hide the progress indicator on the UI thread.
     */
    private void setupInstaFollowBackAdapter() {

        if (data.size() > 0) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        noFollowBackLabel.setVisibility(View.INVISIBLE);

                        // The new adapter copies data into copyList at this moment, so later
                        // filtering starts from the full result.
                        adapter = new InstaFollowBackAdapter();
                        followBackList.setAdapter(adapter);
                    }
                });
            }
        } else {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        noFollowBackLabel.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering already happens as the text changes, so submitting only reports the event as
        // handled.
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared menu also has delete-all and refresh items, which are hidden here; only
        // search remains.
        inflater.inflate(R.menu.unfollowers_search_menu, menu);

        final MenuItem searchMenuItem = menu.findItem(R.id.searchBar);

        MenuItem item = menu.findItem(R.id.deleteAll);
        item.setVisible(false);
        item = menu.findItem(R.id.refreshData);
        item.setVisible(false);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);

        // Opens the search field expanded instead of as an icon.
        searchView.setIconified(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.searchBar) {
            // The search item's click is consumed here; typing is handled through the query
            // listener.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Keeps the loader's frame animation running alongside the rotation; the rotation's end
        // and repeat need no action.
        animationDrawable.start();
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private void setupAdd(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (isUserFollowingInProcess || isUserRemovingInProcess) {
            return;
        }

        String name = data.get(position).getUserName();
        Uri uri = Uri.parse("http://instagram.com/_u/" + name);
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        // Limiting the intent to the Instagram app package makes startActivity throw
        // ActivityNotFoundException when that app is missing, which triggers the web fallback.
        likeIng.setPackage("com.instagram.android");

        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + name)));
        }
    }

    private void setUpInterstitialAds() {
    }

    private void showInterstitialAds() {
    }

    /**
     * Chooses the data source. With both cached lists complete, it builds data from them off the
     * UI thread; otherwise it posts fetchFollowBack to the UI thread to load everything from the
     * network.
     */
    private class FetchFollowBackData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The application class must be AppContext, or this cast throws.
            app = (AppContext) getActivity().getApplicationContext();
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (app != null) {
                boolean followingDataFetchingCompleted = app.isFollowingDataFetchingCompleted();
                boolean followersDataFetchingCompleted = app.isFollowersDataFetchingCompleted();

                // Both fetches must be complete; a partial cache could mark followed users as not
                // followed back.
                if (followingDataFetchingCompleted && followersDataFetchingCompleted) {

                    if (followingsData != null) {
                        followingsData.clear();
                    }

                    if (followersData != null) {
                        followersData.clear();
                    }

                    // From here the fields hold whatever the application object returns, and later
                    // adds and removes act on those lists.
                    followingsData = app.getFollowingsData();
                    followersData = app.getFollowersData();

                    // Same id comparison as in fetchFollowers: followers with no matching
                    // following id go into data.
                    for (int i = 0; i < followersData.size(); i++) {

                        String id = followersData.get(i).getId();
                        boolean isFollowUser = false;

                        for (int j = 0; j < followingsData.size(); j++) {
                            if (id.equals(followingsData.get(j).getId())) {
                                isFollowUser = true;
                                break;
                            }
                        }

                        if (!isFollowUser) {
                            String id1 = followersData.get(i).getId();
                            String userName1 = followersData.get(i).getUserName();
                            String fullName1 = followersData.get(i).getFullName();
                            String profilePicUrl1 = followersData.get(i).getProfilePicUrl();

                            NonFollowingFollowersData d = new NonFollowingFollowersData();
                            d.setId(id1);
                            d.setUserName(userName1);
                            d.setFullName(fullName1);
                            d.setProfilePicUrl(profilePicUrl1);

                            data.add(d);
                        }
                    }

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (isVisible()) {
                                    String title = getResources().getString(R.string.follow_back_label);
                                    title = title + " (" + data.size() + ")";
                                    toolbar.setTitle(title);
                                } else {
                                    String title = "Follow Back";
                                    title = title + " (" + data.size() + ")";
                                    toolbar.setTitle(title);
                                }
                            }
                        });
                    }
                    // setupInstaFollowBackAdapter posts its own view work, so calling it from this
                    // worker thread is allowed.
                    setupInstaFollowBackAdapter();

                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // fetchFollowBack touches views, so it is run on the UI thread
                                // rather than in doInBackground.
                                fetchFollowBack();
                            }
                        });
                    }
                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fetchFollowBack();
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

    /**
     * Binds data to rows with a follow button and a remove icon. copyList holds every user still
     * listed and is the source that filter copies from.
     */
    private class InstaFollowBackAdapter extends BaseAdapter {

        private List<NonFollowingFollowersData> copyList = new ArrayList<>();

        public InstaFollowBackAdapter() {
            // Snapshot of data when the adapter is built; follow and remove later prune it through
            // updateCopyList.
            copyList.addAll(data);
        }

        /**
         * Removes every copy entry whose id equals the given id, using the iterator so that
         * removal during the loop does not skip or throw.
         */
        public void updateCopyList(String id) {

            Iterator it = copyList.iterator();
            while (it.hasNext()) {
                NonFollowingFollowersData nonFollowingFollowersData = (NonFollowingFollowersData) it.next();
                if (nonFollowingFollowersData.getId().equals(id)) {
                    it.remove();
                }
            }
        }

        /**
         * Rebuilds data from copyList. An empty query restores every entry; any other query keeps
         * entries whose user name contains it, ignoring case, so "AN" matches "joanna". It then
         * refreshes the list.
         */
        public void filter(String query) {
            data.clear();
            if (query.isEmpty()) {
                data.addAll(copyList);
                notifyDataSetChanged();
            } else {
                for (int i = 0; i < copyList.size(); i++) {
                    if (copyList.get(i).getUserName().toLowerCase().contains(query.toLowerCase())) {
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
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the id; rows have no stable id.
            return i;
        }

        private class ViewHolder {
            CircleImageViewNew profileImage;
            TextView userName;
            TextView fullName;
            Button follow;
            ImageView removeFollowers;
        }

        /**
         * Shared by the adapter and reset on every getView call, so it only holds the row being
         * bound.
         */
        ViewHolder holder;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // New rows are inflated with their child views cached in a tag; recycled rows reuse
            // that tag and skip the lookups.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = getLayoutInflater().inflate(R.layout.follow_back_list_row, parent, false);
                holder.profileImage = (CircleImageViewNew) convertView.findViewById(R.id.profileImage);
                holder.userName = (TextView) convertView.findViewById(R.id.userName);
                holder.fullName = (TextView) convertView.findViewById(R.id.fullName);
                holder.follow = (Button) convertView.findViewById(R.id.follow);
                holder.removeFollowers = (ImageView) convertView.findViewById(R.id.removeFollowers);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // data can shrink between a layout pass and this call, so positions past its end
            // return the row unbound.
            if (position >= data.size()) {
                return convertView;
            }

            // Shows loginicon when the picture fails to load or its URL is null.
            Glide.with(((DrawerActivity) getActivity())).load(data.get(position).getProfilePicUrl()).error(R.drawable.loginicon).fallback(R.drawable.loginicon).into(holder.profileImage);

            holder.userName.setText("@" + data.get(position).getUserName());
            String fullName = data.get(position).getFullName();
            // A null or empty full name falls back to the user name, so the second line is never
            // blank.
            if (fullName == null) {
                holder.fullName.setText(data.get(position).getUserName());
            } else if (fullName.isEmpty() || fullName.length() == 0) {
                holder.fullName.setText(data.get(position).getUserName());
            } else {
                holder.fullName.setText(data.get(position).getFullName());
            }

            // The button starts as a grey Follow and turns into a pink Requested when the row's id
            // is among the pending requests. Both are set on every bind because rows are recycled.
            if (followRequestedData.size() > 0) {
                String id = data.get(position).getId();

                holder.follow.setText(getResources().getString(R.string.follow_btn_label));
                holder.follow.setTextColor(Color.parseColor("#707070"));

                for (int i = 0; i < followRequestedData.size(); i++) {
                    if (id.equals(followRequestedData.get(i))) {
                        holder.follow.setText(getResources().getString(R.string.requested));
                        holder.follow.setTextColor(Color.parseColor("#f35d7a"));
                        break;
                    }
                }
            } else {
                holder.follow.setText(getResources().getString(R.string.follow_btn_label));
                holder.follow.setTextColor(Color.parseColor("#707070"));
            }

            holder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position was fixed when the row was bound, and data may have shrunk since,
                    // so it is checked against the current size.
                    if (position >= data.size()) {
                        return;
                    }
                    String userId = data.get(position).getId();
                    // A pending request is not sent again; only a toast is shown.
                    if (followRequestedData.contains(userId)) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() != null) {

                                        if (isVisible()) {
                                            Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.already_requested), Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                            t.show();
                                        } else {
                                            Toast t = Toast.makeText(getActivity(), "Already Requested..", Toast.LENGTH_SHORT);
                                            t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                            t.show();
                                        }
                                    }
                                }
                            });
                        }
                        return;
                    }

                    // One follow at a time; the flag is cleared when followUser handles the reply.
                    if (!isUserFollowingInProcess) {

                        isUserFollowingInProcess = true;

                        ((Button) v).setText(getResources().getString(R.string.following));
                        // The button text changes before the reply arrives; on a public account
                        // the row is removed once it arrives, and on a private one the text
                        // becomes Requested.
                        followUser(userId, position);
                    } else {
                        return;
                    }
                }
            });

            holder.removeFollowers.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the dialog opens, so repeated taps cannot open a
                    // second dialog. Cancel clears it, and Remove leaves it set until the request
                    // ends.
                    if (!isUserRemovingInProcess) {
                        if (position >= data.size()) {
                            return;
                        }
                        String userId = data.get(position).getId();
                        isUserRemovingInProcess = true;
                        showRemoveFollowersDialog(userId, position);
                    } else {
                        return;
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Builds and shows the confirmation for removing a follower: the profile picture and a message
     * with the user name in colour. Remove starts removeUser, and Cancel clears the removing flag.
     */
    private void showRemoveFollowersDialog(final String userId, final int pos) {

        final String title = getResources().getString(R.string.remove_follower_title);
        final String cancel = getResources().getString(R.string.cancel);
        final String remove = getResources().getString(R.string.remove_btn);
        final String preRemoveLabel = getResources().getString(R.string.remove_follower_pre_label);
        final String postRemoveLabel = " @" + data.get(pos).getUserName();
        // For a pre label "Remove", user "bob" and post label "?", the text is "Remove @bob ?",
        // and " @bob" is the part coloured below.
        final String complete_msg = preRemoveLabel + postRemoveLabel + " " + getResources().getString(R.string.remove_follower_post_label);

        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.remove_followers, null);

        CircleImageViewNew profileImage = (CircleImageViewNew) dialogView.findViewById(R.id.profileImage);
        TextView removeFollowersLabel = (TextView) dialogView.findViewById(R.id.removeFollowersLabel);

        String profilePicUrl = data.get(pos).getProfilePicUrl();

        Glide.with((DrawerActivity) getActivity()).load(profilePicUrl).error(R.drawable.loginicon).fallback(R.drawable.loginicon).into(profileImage);

        Spannable wordToSpan = new SpannableString(complete_msg);
        // The colour span starts at the first place " @bob" occurs in the message and runs for its
        // length.
        wordToSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primaryDark)), complete_msg.indexOf(postRemoveLabel), complete_msg.indexOf(postRemoveLabel) + postRemoveLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        removeFollowersLabel.setText(wordToSpan, TextView.BufferType.SPANNABLE);

        final MaterialDialog dialogRemoveAlert = new MaterialDialog.Builder(getActivity())
                .customView(dialogView, true)
                .positiveText(remove)
                .negativeText(cancel)
                .titleColorRes(R.color.primaryDark)
                .contentColor(getResources().getColor(R.color.dialog_content_color))
                .dividerColorRes(R.color.primaryDark)
                .backgroundColorRes(R.color.dialog_bg_color)
                .positiveColorRes(R.color.primaryDark)
                .negativeColorRes(R.color.dialog_content_color)
                .buttonRippleColorRes(R.color.primaryDark)
                .cancelable(false)
                .build();

        dialogRemoveAlert.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag stays set; removeUser clears it when its request ends.
                dialogRemoveAlert.cancel();
                removeUser(userId, pos);
            }
        });

        dialogRemoveAlert.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogRemoveAlert.cancel();
                isUserRemovingInProcess = false;
            }
        });
        dialogRemoveAlert.show();
    }

    /**
     * POSTs a signed remove_follower request for userId. If the reply says the user no longer
     * follows, it drops them from followersData, the application cache, data and copyList,
     * animates or refreshes the row, and updates the title count. Every other outcome clears the
     * removing flag and leaves the list alone.
     */
    private void removeUser(final String userId, final int pos) {

        // Session values saved at login; a missing one is sent as "".
        final String uuid = loginPref.getString("uuid", "");
        final String loginuserId = loginPref.getString("user_id", "");
        final String csrftoken = loginPref.getString("csrftoken", "");

        String jsonString = getRemoveUserJsonString(new UserRemoveParameters(uuid, loginuserId, userId, csrftoken));

        try {
            // The signature from LoginActivity.hmacSha256 over the JSON is URL-decoded before use;
            // the body is sent as signature, ".", then the JSON itself.
            final String signature = URLDecoder.decode(LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, jsonString));
            // Same cookie handling as the listing requests: stored cookies are sent and new ones
            // dropped.
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();

            FormBody formBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + jsonString)
                    .build();

            String url = BASE_URL + "friendships/remove_follower/" + userId + "/";

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isUserRemovingInProcess = false;
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody body = response.body();

                    // A non-success status only clears the flag, without reading the body.
                    if (response.isSuccessful()) {
                        try {
                            String res = body.string();
                            System.out.println("Result : " + res);

                            JSONObject jsObject = new JSONObject(new String(res));
                            JSONObject statusObject = jsObject.getJSONObject("friendship_status");
                            // followed_by still true means the removal did not take effect, so
                            // nothing in the lists changes.
                            boolean followedBy = statusObject.getBoolean("followed_by");

                            if (!followedBy) {

                                // Only the first follower with this id is removed; the loop stops
                                // there.
                                for (int i = 0; i < followersData.size(); i++) {
                                    if (followersData.get(i).getId().equals(userId)) {
                                        followersData.remove(i);
                                        break;
                                    }
                                }

                                if (app != null) {
                                    // Keeps the cache in step, so a reload from it does not list
                                    // the removed follower again.
                                    app.setFollowersData(followersData);
                                }

                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The row is found by the user's id on the UI thread,
                                            // because a search or a follow meanwhile may have
                                            // changed data. -1 means the search hides it.
                                            int row = -1;
                                            for (int i = 0; i < data.size(); i++) {
                                                if (data.get(i).getId().equals(userId)) {
                                                    row = i;
                                                }
                                            }
                                            if (row >= 0) {
                                                data.remove(row);
                                            }
                                            if (adapter != null) {
                                                adapter.updateCopyList(userId);
                                            }

                                            // Converts an adapter position to a child index among
                                            // the views on screen. For example, row 12 with first
                                            // visible 10 and no headers gives child 2.
                                            int visiblePos = row - (followBackList.getFirstVisiblePosition() - followBackList.getHeaderViewsCount());

                                            // An off-screen row has no child view. It is logged,
                                            // and the adapter is refreshed at once.
                                            if (visiblePos < 0 || visiblePos >= followBackList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                // A row hidden by the search gives row -1, so
                                                // visiblePos is negative and it also takes this
                                                // branch; the same refresh covers both cases.
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                View view = followBackList.getChildAt(visiblePos);
                                                // data already lacks the row; the animation's end
                                                // listener refreshes the adapter after the
                                                // slide-out.
                                                view.startAnimation(deleteAnimation);
                                            }

                                            // Cleared only after the list is updated, so another
                                            // remove cannot start on stale rows.
                                            isUserRemovingInProcess = false;

                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.follow_back_label);
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "Follow Back";
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                        }
                                    });
                                }
                            } else {
                                // The user still follows, so the list is left as it is and
                                // removing is allowed again.
                                isUserRemovingInProcess = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isUserRemovingInProcess = false;
                        }

                        // Closed only on the success path, after the body was read.
                        if (body != null) {
                            body.close();
                        }
                    } else {
                        isUserRemovingInProcess = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * POSTs a signed friendships/create request for userId. If the reply says the account is now
     * followed, the user moves from data and copyList into followingsData and the cache; if not,
     * the request is pending and its id is saved so the row shows Requested. The following flag is
     * cleared in every outcome handled below.
     */
    private void followUser(final String userId, final int pos) {
        // The user object is captured now, so after a search or a removal the row is found again
        // by identity and not by the old position.
        final NonFollowingFollowersData user = data.get(pos);

        final String uuid = loginPref.getString("uuid", "");
        final String loginuserId = loginPref.getString("user_id", "");
        final String csrftoken = loginPref.getString("csrftoken", "");

        // UserUnfollowParameters carries the session values and the target id for this request,
        // which is signed the same way as in removeUser.
        String jsonString = getJsonString(new UserUnfollowParameters(uuid, loginuserId, userId, csrftoken));

        try {
            final String signature = URLDecoder.decode(LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, jsonString));
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();

            FormBody formBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + jsonString)
                    .build();

            String url = BASE_URL + "friendships/create/" + userId + "/";

            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isUserFollowingInProcess = false;
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody body = response.body();

                    if (response.isSuccessful()) {
                        try {
                            String res = body.string();
                            JSONObject jsonObject = new JSONObject(new String(res));
                            JSONObject statusObject = jsonObject.getJSONObject("friendship_status");
                            // false means the follow was sent to a private account and waits for
                            // approval.
                            boolean following = statusObject.getBoolean("following");

                            System.out.println("following : " + following);

                            // Cleared on this OkHttp thread, before the UI updates are posted.
                            isUserFollowingInProcess = false;

                            // Not following yet means the account is private and the request is pending
                            if (!following) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The whole pending list is rewritten as a JSON array,
                                            // so a restart still shows Requested for this user.
                                            followRequestedData.add(userId);
                                            Gson gson = new Gson();
                                            String json = gson.toJson(followRequestedData);
                                            SharedPreferences.Editor editor = followRequestedPref.edit();
                                            editor.putString("REQUESTED_USER", json);
                                            editor.commit();

                                            if (getActivity() != null) {
                                                if (isVisible()) {
                                                    Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.request_pending), Toast.LENGTH_SHORT);
                                                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                    t.show();
                                                } else {
                                                    Toast t = Toast.makeText(getActivity(), "Request is pending , User have private account.", Toast.LENGTH_SHORT);
                                                    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                                                    t.show();

                                                }
                                            }

                                            // indexOf gives -1 when a search hides the user, which
                                            // makes visiblePos negative and only logs. An
                                            // on-screen row has its button switched at once,
                                            // because nothing else refreshes it.
                                            int visiblePos = data.indexOf(user) - (followBackList.getFirstVisiblePosition() - followBackList.getHeaderViewsCount());

                                            if (visiblePos < 0 || visiblePos >= followBackList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                            } else {

                                                View view = followBackList.getChildAt(visiblePos);
                                                Button b = (Button) view.findViewById(R.id.follow);
                                                b.setText(getResources().getString(R.string.requested));
                                                b.setTextColor(Color.parseColor("#f35d7a"));
                                            }
                                        }
                                    });
                                }
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            FollowingsData followingsData1 = new FollowingsData();
                                            followingsData1.setId(user.getId());
                                            followingsData1.setUserName(user.getUserName());
                                            followingsData1.setFullName(user.getFullName());
                                            followingsData1.setProfilePicUrl(user.getProfilePicUrl());
                                            // Added at the front and pushed to the cache, so a
                                            // reload from the cache no longer lists this user as
                                            // not followed back.
                                            followingsData.add(0, followingsData1);

                                            app.setFollowingsData(followingsData);

                                            // Found by its user, because a search typed meanwhile
                                            // may have refiltered data. -1 means the search hides it.
                                            int row = data.indexOf(user);
                                            data.remove(user);

                                            if (adapter != null) {
                                                // Removing from copyList as well stops a later empty
                                                // search from bringing the user back.
                                                adapter.updateCopyList(userId);
                                            }

                                            int visiblePos = row - (followBackList.getFirstVisiblePosition() - followBackList.getHeaderViewsCount());

                                            if (visiblePos < 0 || visiblePos >= followBackList.getChildCount()) {
                                                Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                                // For an off-screen or hidden row the list is
                                                // refreshed at once; an on-screen row waits for the
                                                // animation end listener instead.
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                View view = followBackList.getChildAt(visiblePos);
                                                view.startAnimation(deleteAnimation);
                                            }

                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.follow_back_label);
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "Follow Back";
                                                title = title + " (" + data.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                        }
                                    });
                                }
                            }
                            if (body != null) {
                                body.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            isUserFollowingInProcess = false;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isUserFollowingInProcess = false;
                        }
                    } else {
                        // Any non-success status just allows another follow; the button keeps its
                        // text until the row is bound again.
                        isUserFollowingInProcess = false;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the parameters with Gson; their field names become the JSON keys that are signed
     * and sent in followUser.
     */
    private String getJsonString(UserUnfollowParameters userParams) {

        Gson gson = new Gson();
        String json = gson.toJson(userParams);
        return json;
    }

    /**
     * Same serialization for the remove request's parameters in removeUser.
     */
    private String getRemoveUserJsonString(UserRemoveParameters userParams) {

        Gson gson = new Gson();
        String json = gson.toJson(userParams);
        return json;
    }
}
