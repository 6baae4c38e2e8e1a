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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.talmetec.follow.follower.for_.instagram.R;
import com.caldanor.dataprovider.FollowingsData;
import com.caldanor.dataprovider.UnfollowingHistoryData;
import com.caldanor.instalogin.AppContext;
import com.caldanor.instalogin.LoginActivity;
import com.caldanor.instalogin.LoginActivityNew;
import com.caldanor.instaloginparameters.UserUnfollowParameters;
import com.caldanor.instaunfollower.DrawerActivity;
import com.caldanor.instaunfollower.UnfollowingHistory;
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

public class IFollow extends Fragment implements SearchView.OnQueryTextListener,
        Animation.AnimationListener, AdapterView.OnItemLongClickListener,
        AdapterView.OnItemClickListener, View.OnClickListener {
    String BASE_URL = "https://i.instagram.com/api/v1/";
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    private final String FAV_UNFAV_USER_BASE_FLAG = "FAV_UNFAV_USER";
    private final String UNFOLLOW_USER_BASE_FLAG = "UNFOLLOW_HISTORY";
    RelativeLayout history;
    ImageView loader;
    TextView noFollowingsLabel;
    RelativeLayout unfollow_top, unfollow_bottom;
    int unfollowCounter = 0;
    boolean isUnfollowTop = false, isUnfollowBottom = false, isSingleUnfollow = false;
    List<FollowingsData> followingsData;
    IGListView ifollowList;
    InstaFollowingsAdapter adapter;
    List<Cookie> cookies;
    AnimationDrawable animationDrawable;
    SharedPreferences currentUser;
    List<String> unfollowUser;
    SharedPreferences loginPref;
    SharedPreferences cookiePref;
    SharedPreferences accountInfoPref;
    SharedPreferences favUnfavPref;
    SharedPreferences unfollowHistoryPref;
    List<UnfollowingHistoryData> historyData;
    Animation animRotate;
    Toolbar toolbar;
    Animation deleteAnimation;
    AppContext app;
    private int preLast;
    private final String RECENT_PREF_BASE_FLAG = "REC_UF_MAIN";
    private final String RECENT_PREF_SHOW_BASE_FLAG = "REC_UF";
    SharedPreferences recentUnfollowersPref;
    SharedPreferences recentUnfollowersPrefShow;
    SharedPreferences totalUserInfo;

    public static IFollow newInstance(int someInt) {
        IFollow ifollow = new IFollow();

        Bundle args = new Bundle();
        args.putInt("someInt", someInt);

        ifollow.setArguments(args);
        return ifollow;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int someInt = getArguments().getInt("someInt", 6);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ifollow, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar must exist before loading starts, because the fetch callbacks set its title.
        // onViewCreated has already run, so the list and loader views are ready.
        setupToolbar();
        setHasOptionsMenu(true);
        getLoginCookies();
    }

    private void setupToolbar() {
        // The host activity must be a DrawerActivity. Every cast in this class relies on that.
        toolbar = ((DrawerActivity)getActivity()).getDrawerToolbar();
        toolbar.setTitle(getResources().getString(R.string.i_follow_label));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        ifollowList = (IGListView) view.findViewById(R.id.ifollowList);
        ifollowList.setOnItemClickListener(this);
        ifollowList.setOnItemLongClickListener(this);
        ifollowList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(firstVisibleItem == 0) {
                    if (listIsAtTop() && (isUnfollowBottom || isUnfollowTop)) {
                        if(adapter != null) {

                        }
                    }
                }
                // preLast stops the end-of-list branch from running again until the count of
                // visible and total items changes.
                int lastItem = firstVisibleItem + visibleItemCount;
                if(lastItem == totalItemCount) {
                    if(preLast != lastItem)
                    {
                        preLast = lastItem;
                        if(isUnfollowBottom || isUnfollowTop) {
                            if(adapter != null) {

                            }
                        }
                    }
                }
            }
        });
        noFollowingsLabel = (TextView) view.findViewById(R.id.noFollowingsLabel);
        noFollowingsLabel.setVisibility(View.INVISIBLE);
        loader = (ImageView) view.findViewById(R.id.loader);
        // This fragment listens to the rotation animation. onAnimationStart starts the frame
        // animation of the loader.
        animRotate = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate);
        animationDrawable = (AnimationDrawable) loader.getBackground();
        animRotate.setAnimationListener(this);
        history = (RelativeLayout) view.findViewById(R.id.history);
        history.setOnClickListener(this);
        unfollow_top = (RelativeLayout) view.findViewById(R.id.unfollow_top);
        unfollow_top.setOnClickListener(this);
        unfollow_bottom = (RelativeLayout) view.findViewById(R.id.unfollow_bottom);
        unfollow_bottom.setOnClickListener(this);
        setupAdd(view);
    }

    /**
     * An empty list counts as being at the top.
     */
    private boolean listIsAtTop()   {
        if(ifollowList.getChildCount() == 0) return true;
        return ifollowList.getChildAt(0).getTop() == 0;
    }

    /**
     * Loads the stored session for the current user and starts loading. Without a current user,
     * the process is restarted at the login screen.
     */
    private void getLoginCookies() {
        currentUser = getActivity().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        String user = currentUser.getString("CURRENT_USER", null);
        if(user != null) {
            // Each preference file is named per account, as the base name, "_" and the lowercased,
            // trimmed user. For example, user "User" gives "LOGIN_user".
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            favUnfavPref = getActivity().getSharedPreferences(FAV_UNFAV_USER_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            unfollowHistoryPref = getActivity().getSharedPreferences(UNFOLLOW_USER_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookies = new ArrayList<>();
            // Cookies are stored under the keys "0", "1" and so on, up to cookie_count. A missing
            // count of -1 loads no cookies.
            int count = cookiePref.getInt("cookie_count", -1);
            for(int index = 0; index < count; index++) {
                try {
                    Cookie cookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")), cookiePref.getString(String.valueOf(index), ""));
                    cookies.add(cookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            followingsData = new ArrayList<>();
            unfollowUser = new ArrayList<>();
            historyData = new ArrayList<>();
            deleteAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_slide_out_right);
            // This listener drives every batch. When a row's slide-out ends, the adapter is
            // refreshed, and the next queued unfollow starts if a top or bottom batch is running.
            // Otherwise (a single unfollow) it only refreshes the adapter. So the batch flag and
            // unfollowCounter must already be updated before the animation starts.
            deleteAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if(isUnfollowTop) {
                        unFollowUserMainThread(unfollowCounter);
                    }else if(isUnfollowBottom) {
                        unFollowUserMainThreadBottom(unfollowCounter);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            Gson gson = new Gson();
            // An existing history is loaded so that new unfollows are added to it rather than
            // replacing it.
            String json = unfollowHistoryPref.getString("UNFOLLOWING_HISTORY", null);
            if(json != null) {
                UnfollowingHistoryData[] historyArray = gson.fromJson(json, UnfollowingHistoryData[].class);
                Collections.addAll(historyData, historyArray);
            }
            FetchIFollowData fetch = new FetchIFollowData();
            fetch.execute();
        }else {
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            getActivity().finish();
            // Schedules the login screen to open 100 ms later, and then ends the process.
            // FLAG_CANCEL_CURRENT replaces any pending intent left with the same request code.
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    private void fetchIFollow() {
        String userId = loginPref.getString("user_id", "");
        System.out.println("Fetch I Follow");
        startShowingProgress();
        fetchFollowings(userId, null);
    }

    private void startShowingProgress() {
        loader.setVisibility(View.VISIBLE);
        loader.startAnimation(animRotate);
    }

    /**
     * Stops both the frame animation and the rotation, then hides the loader.
     */
    private void stopShowingProgress() {
        animationDrawable.stop();
        animRotate.cancel();
        animRotate.reset();
        loader.clearAnimation();
        loader.setVisibility(View.INVISIBLE);
    }


    /**
     * The first page has no query string. Later pages add max_id and a rank token made of userId,
     * "_" and the stored uuid. For example, user 123 with uuid "abc" gives "123_abc".
     */
    private void fetchFollowings(final String userId, String nextMaxId) {
        String rankToken = userId + "_" + loginPref.getString("uuid", "");
        String myUrl = "";
        if(nextMaxId == null) {
            myUrl = BASE_URL + "friendships/" + userId + "/following/";
        }else {
            myUrl = BASE_URL + "friendships/" + userId + "/following/?max_id=" + nextMaxId + "&ig_sig_key_version=" + "4" + "&rank_token=" + rankToken;
        }
        // The cookie jar only replays the stored login cookies. Cookies set by responses are
        // dropped, so the saved session never changes here.
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {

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
                .url(myUrl)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if(getActivity() != null) {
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
                final ResponseBody responseBody = response.body();
                String jsonString = responseBody.string();
                JSONObject object;
                try {
                    object = new JSONObject(new String(jsonString));
                    // A status containing "fail" logs the user out on the UI thread. Parsing still
                    // continues below. A body without "users" then ends in the JSONException
                    // handler.
                    if(object.has("status")) {
                        String value = object.getString("status");
                        if(value.contains("fail")) {
                            if(getActivity() != null) {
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
                    JSONArray users = object.getJSONArray("users");
                    System.out.println("Following users : " + users.length());
                    for(int index = 0; index < users.length(); index++) {
                        JSONObject userObject = users.getJSONObject(index);
                        String id = userObject.getString("pk");
                        String userName = userObject.getString("username");
                        String fullName = userObject.getString("full_name");
                        String profilePicUrl = userObject.getString("profile_pic_url");
                        FollowingsData data = new FollowingsData();
                        data.setId(id);
                        data.setUserName(userName);
                        data.setFullName(fullName);
                        data.setProfilePicUrl(profilePicUrl);
                        followingsData.add(data);
                    }
                    // When big_list is true, the next page is requested with next_max_id, and its
                    // users are appended to the same followingsData. Only the last page updates
                    // the title and builds the adapter.
                    boolean bigList = object.getBoolean("big_list");
                    System.out.println("following big_list : " + bigList);
                    if(bigList) {
                        String nextId = object.getString("next_max_id");
                        // The current body is closed before the next page is requested.
                        if(responseBody != null) {
                            responseBody.close();
                        }
                        fetchFollowings(userId, nextId);
                    }else {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The resource lookup runs only while the fragment is visible.
                                    // Otherwise a fixed English title is used instead.
                                    if(isVisible()) {
                                        String title = getResources().getString(R.string.i_follow_label) + " ("+followingsData.size()+")";
                                        toolbar.setTitle(title);
                                    }else {
                                        String title = "I Follow ("+followingsData.size()+")";
                                        toolbar.setTitle(title);
                                    }
                                }
                            });
                        }
                        if(responseBody != null) {
                            responseBody.close();
                        }
                        setupInstaIFollowAdapter();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, new IOException(e));
                }
            }
        });
    }

    /**
     * Clears the stored data for the failed account and removes it from the TOTAL_USER list. If
     * other accounts remain, it switches to the first one. Otherwise it clears the account list.
     * The app is relaunched only when that list exists.
     */
    private void logoutUser() {
        String user = currentUser.getString("CURRENT_USER", null);
        if(user != null) {
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            recentUnfollowersPref = getActivity().getSharedPreferences(RECENT_PREF_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            recentUnfollowersPrefShow = getActivity().getSharedPreferences(RECENT_PREF_SHOW_BASE_FLAG + "_" + user.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO", Context.MODE_PRIVATE);
            loginPref.edit().clear().commit();
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();
            recentUnfollowersPref.edit().clear().commit();
            recentUnfollowersPrefShow.edit().clear().commit();
            String json = totalUserInfo.getString("TOTAL_USER", null);
            if(json != null) {
                Gson gson = new Gson();
                String[] userArray = gson.fromJson(json, String[].class);
                List<String> userList = new ArrayList<>();
                Collections.addAll(userList, userArray);
                // The stored name is lowercased and trimmed after a switch, so entries are
                // compared in that form.
                for (int currentUserIndex = userList.size() - 1; currentUserIndex >= 0; currentUserIndex--) {
                    if (userList.get(currentUserIndex).toLowerCase(Locale.getDefault()).trim().equals(user.toLowerCase(Locale.getDefault()).trim())) {
                        userList.remove(currentUserIndex);
                    }
                }
                String array = gson.toJson(userList);
                SharedPreferences.Editor writer = totalUserInfo.edit();
                writer.putString("TOTAL_USER", array);
                writer.commit();
                if(userList.size() > 0) {
                    System.out.println("After Logout Switching to Existing User");
                    String newUser = userList.get(0);
                    System.out.println("newUser : " + newUser);
                    SharedPreferences.Editor editor = currentUser.edit();
                    // The new current user is stored lowercased and trimmed, matching how the
                    // preference file names are built.
                    editor.putString("CURRENT_USER", newUser.toLowerCase(Locale.getDefault()).trim());
                    editor.commit();
                }else {
                    currentUser.edit().clear().commit();
                    totalUserInfo.edit().clear().commit();
                }
                if(app != null) {
                    app.clearFollowingsData();
                    app.clearFollowersData();
                    app.setFollowersDataFetchingCompleted(false);
                    app.setFollowingDataFetchingCompleted(false);
                }
                // Restarts at the launch activity so that every screen reloads with the new
                // current account.
                Intent i = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }else {
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            Intent mStartActivity = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            int mPendingIntentId = 4965;
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }
    }

    private void setupInstaIFollowAdapter() {
        // An empty result shows the "no followings" label instead of building an adapter.
        if(followingsData.size() > 0) {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        noFollowingsLabel.setVisibility(View.INVISIBLE);
                        adapter = new InstaFollowingsAdapter();
                        ifollowList.setAdapter(adapter);
                    }
                });
            }
        }else {
            if(getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopShowingProgress();
                        noFollowingsLabel.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.unfollowers_search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.searchBar);
        MenuItem deleteAllMenuItem = menu.findItem(R.id.deleteAll);
        deleteAllMenuItem.setVisible(false);
        MenuItem refreshMenuItem = menu.findItem(R.id.refreshData);
        refreshMenuItem.setVisible(false);
        SearchView searchView = (SearchView)searchMenuItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(this);
        searchView.setIconified(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if(id == R.id.searchBar) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        if(getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null) {
                        adapter.filter(newText);
                    }
                }
            });
        }
        return true;
    }

    /**
     * Reuses the app's cached followings only when both the followings and the followers fetches
     * have completed. Otherwise it starts a network fetch. That fetch is posted to the UI thread
     * because fetchIFollow touches views.
     */
    private class FetchIFollowData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
             app = (AppContext)getActivity().getApplicationContext();
            startShowingProgress();
        }

        @Override
        protected Void doInBackground(Void... voids) {
           if(app != null) {
             boolean isFollowingDataFetchingCompleted = app.isFollowingDataFetchingCompleted();
             boolean isFollowersDataFetchingCompleted = app.isFollowersDataFetchingCompleted();
             if(isFollowingDataFetchingCompleted && isFollowersDataFetchingCompleted) {
                 // The current list is emptied before the field is pointed at the app's list.
                 if(followingsData != null) {
                     followingsData.clear();
                 }
                 followingsData = app.getFollowingsData();
                 if(getActivity() != null) {
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             if(isVisible()) {
                                 String title = getResources().getString(R.string.i_follow_label) + " ("+followingsData.size()+")";
                                 toolbar.setTitle(title);
                             }else {
                                 String title = "I Follow (" + followingsData.size() + ")";
                                 toolbar.setTitle(title);
                             }
                         }
                     });
                 }
                 setupInstaIFollowAdapter();
             }else {
                 if(getActivity() != null) {
                     getActivity().runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                             fetchIFollow();
                         }
                     });
                 }
             }
           }else {
             if(getActivity() != null) {
                 getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         fetchIFollow();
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
     * Rows come from followingsData, the visible and possibly filtered list. copyList is the
     * unfiltered snapshot taken when the adapter is built. Because filtering rewrites
     * followingsData, the index-based top and bottom batches act on whatever rows are currently
     * shown.
     */
    private class InstaFollowingsAdapter extends BaseAdapter {
        ViewHolder holder;
        private final DecelerateInterpolator DECCELERATE_INTERPOLATOR = new DecelerateInterpolator();
        private final AccelerateDecelerateInterpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
        private final OvershootInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator(4);
        private List<FollowingsData> copyList =  new ArrayList<>();


        public InstaFollowingsAdapter() {
            copyList.addAll(followingsData);
        }

        /**
         * Drops unfollowed users from the snapshot so that a later filter() cannot bring them back
         * into followingsData.
         */
        public void updateCopyList(final String id) {
            Iterator<FollowingsData> instaIFollowIterator = copyList.iterator();
            while (instaIFollowIterator.hasNext()) {
                FollowingsData currentData = instaIFollowIterator.next();
                String userId = currentData.getId();
                if (userId.equals(id)) {
                    instaIFollowIterator.remove();
                }
            }
        }

        /**
         * Rebuilds followingsData from the snapshot. An empty query restores every row. Otherwise
         * it keeps the usernames that contain the query, ignoring case.
         */
        public void filter(final String text) {
            followingsData.clear();
            if(text.isEmpty()){
                followingsData.addAll(copyList);
                notifyDataSetChanged();
            } else{
                for (int index = 0; index < copyList.size(); index++) {
                    if(copyList.get(index).getUserName().toLowerCase().contains(text.toLowerCase())) {
                        followingsData.add(copyList.get(index));
                    }
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return followingsData.size();
        }

        @Override
        public Object getItem(int i) {
            return followingsData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if(view == null) {
                holder = new ViewHolder();
                view = getLayoutInflater().inflate(R.layout.i_follow_list_row, viewGroup, false);
                holder.profileImage = (CircleImageViewNew) view.findViewById(R.id.profileImage);
                holder.userName = (TextView) view.findViewById(R.id.userName);
                holder.fullName = (TextView) view.findViewById(R.id.fullName);
                holder.unfollow = (Button) view.findViewById(R.id.unfollow);
                holder.profileImageContainer = (RelativeLayout) view.findViewById(R.id.profileImageContainer);
                holder.favouriteBtn = (LikeButton) view.findViewById(R.id.favouriteBtn);
                view.setTag(holder);
            }else {
                holder = (ViewHolder) view.getTag();
            }
            // After a removal the list can be shorter than the position being drawn. The recycled
            // view is then returned unchanged.
            if(position >= followingsData.size()) return view;
            Glide.with((DrawerActivity)getActivity())
                    .load(followingsData.get(position).getProfilePicUrl())
                    .error(R.drawable.loginicon)
                    .fallback(R.drawable.loginicon)
                    .into(holder.profileImage);
            holder.userName.setText("@"+followingsData.get(position).getUserName());
            String fullname = followingsData.get(position).getFullName();
            // Falls back to the username when the full name is null or empty.
            if(fullname == null) {
                holder.fullName.setText(followingsData.get(position).getUserName());
            }else if(fullname.isEmpty() || fullname.length() == 0) {
                holder.fullName.setText(followingsData.get(position).getUserName());
            }else {
                holder.fullName.setText(followingsData.get(position).getFullName());
            }
            holder.unfollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one single unfollow may be in flight. The flag is cleared on network
                    // failure, on an error status or after a successful response.
                    if(!isSingleUnfollow) {
                        if(position >= followingsData.size()) return;
                        ((Button)view).setText(getResources().getString(R.string.unfollowing));
                        isSingleUnfollow = true;
                        String userId = followingsData.get(position).getId();
                        unFollowUser(userId, position, followingsData.get(position));
                    }
                }
            });
            // Syncs the button's visibility with the stored favourites and then plays a burst. The
            // outer circle runs 0–250 ms, the inner circle 200–400 ms, the icon scale 250–600 ms
            // with overshoot, and the dots 50–950 ms.
            holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    String json = favUnfavPref.getString("TOTAL_FAV_USER", null);
                    if(json != null) {
                        Gson gson = new Gson();
                        String[] favArray = gson.fromJson(json, String[].class);
                        List<String> favList = new ArrayList<>();
                        Collections.addAll(favList, favArray);
                        String id = followingsData.get(position).getId();
                        System.out.println("clickedId : " + id);
                        boolean isAvailable = false;
                        if(favList.contains(id)) {
                            isAvailable = true;
                        }
                        if(!isAvailable) {
                            view.setVisibility(View.INVISIBLE);
                        }else {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                    final ImageView icon = (ImageView) view.findViewById(android.support.v4.R.id.icon);
                    final DotsView dotsView = (DotsView) view.findViewById(R.id.dots);
                    final CircleView circleView = (CircleView) view.findViewById(R.id.circle);
                    // Cancels any running icon animation and zeroes every part first, so a
                    // repeated click restarts the burst from the beginning.
                    icon.animate().cancel();
                    icon.setScaleX(0);
                    icon.setScaleY(0);
                    circleView.setInnerCircleRadiusProgress(0);
                    circleView.setOuterCircleRadiusProgress(0);
                    dotsView.setCurrentProgress(0);
                    AnimatorSet animatorSet = new AnimatorSet();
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
                    animatorSet.playTogether(outerCircleAnimator, innerCircleAnimator, starScaleYAnimator, starScaleXAnimator, dotsAnimator);
                    animatorSet.addListener(new AnimatorListenerAdapter() {
                        // A cancelled burst leaves the circle and dots hidden and the icon at full
                        // size.
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            circleView.setInnerCircleRadiusProgress(0);
                            circleView.setOuterCircleRadiusProgress(0);
                            dotsView.setCurrentProgress(0);
                            icon.setScaleX(1);
                            icon.setScaleY(1);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
                    animatorSet.start();
                }
            });
            // TOTAL_FAV_USER holds a JSON array of favourite ids. A favourite shows the like
            // button liked, with the highlighted avatar background. Every other row hides the
            // button and uses the plain background.
            String json = favUnfavPref.getString("TOTAL_FAV_USER", null);
            if(json != null) {
                Gson gson = new Gson();
                String[] favArray = gson.fromJson(json, String[].class);
                List<String> favList = new ArrayList<>();
                Collections.addAll(favList, favArray);
                boolean isAvailable = false;
                if(favList.contains(followingsData.get(position).getId())) {
                    isAvailable = true;
                }
                if(!isAvailable) {
                    holder.favouriteBtn.setEnabled(true);
                    holder.favouriteBtn.setLiked(false);
                    holder.favouriteBtn.setVisibility(View.INVISIBLE);
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
                }else {
                    holder.favouriteBtn.setVisibility(View.VISIBLE);
                    holder.favouriteBtn.setEnabled(true);
                    holder.favouriteBtn.setLiked(true);
                    // performClick replays the burst animation set up in the click listener above.
                    holder.favouriteBtn.performClick();
                    holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background_fav);
                }
            }else {
                holder.favouriteBtn.setEnabled(true);
                holder.favouriteBtn.setLiked(false);
                holder.favouriteBtn.setVisibility(View.INVISIBLE);
                holder.profileImageContainer.setBackgroundResource(R.drawable.circle_background);
            }
            // Labels the unfollow button during a batch. The row whose id is
            // unfollowUser[unfollowCounter] shows "unfollowing", other queued rows show "pending",
            // and the rest show the normal label.
            if(unfollowUser != null) {
                if(unfollowUser.size() > 0) {
                    String id = followingsData.get(position).getId();
                    if(unfollowUser.contains(id)) {
                        if(id.equalsIgnoreCase(unfollowUser.get(unfollowCounter))) {
                            holder.unfollow.setText(getResources().getString(R.string.unfollowing));
                        }else {
                            System.out.println("Pending Username : " + followingsData.get(position).getUserName());
                            holder.unfollow.setText(getResources().getString(R.string.pending));
                        }
                    }else {
                        holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
                    }
                }else {
                    holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
                }
            }else {
                holder.unfollow.setText(getResources().getString(R.string.unfollow_btn_label));
            }
            return view;
        }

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
     * Row taps are ignored while any unfollow is running. Otherwise the profile opens in the
     * Instagram app, falling back to the web address when that app is not installed.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        if(!isUnfollowTop && !isUnfollowBottom && !isSingleUnfollow) {
            String username = followingsData.get(position).getUserName();
            Uri uri = Uri.parse("http://instagram.com/_u/" + username);
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
            likeIng.setPackage("com.instagram.android");
            try {
                startActivity(likeIng);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+username)));
            }
        }
    }

    /**
     * Long-press toggles favourite status, but only while no unfollow is running. The toggle is
     * applied after the expand animation ends, and only if the row is on screen.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
        if(!isUnfollowTop && !isUnfollowBottom && !isSingleUnfollow) {
            final int wantedPosition = position - (ifollowList.getFirstVisiblePosition() - ifollowList.getHeaderViewsCount());
            // Off-screen rows have no child view to animate, so the long-press is not consumed.
            if (wantedPosition < 0 || wantedPosition >= ifollowList.getChildCount()) {
                Log.w("Mutual Followers", "Unable to get view for desired position, because it's not being displayed on screen.");
                return false;
            }
            final View wantedView = ifollowList.getChildAt(wantedPosition);
            final View assignBackground = wantedView.findViewById(R.id.profileImageContainer);
            if (assignBackground != null) {
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.expand_in);
                assignBackground.startAnimation(animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        final LikeButton favouriteBtn = (LikeButton) wantedView.findViewById(R.id.favouriteBtn);
                        if (favouriteBtn != null) {
                            favouriteBtn.setEnabled(true);
                            SharedPreferences.Editor writer = favUnfavPref.edit();
                            String json = favUnfavPref.getString("TOTAL_FAV_USER", null);
                            // The first favourite creates the stored JSON array.
                            if(json == null) {
                                List<String> temp = new ArrayList<>();
                                temp.add(followingsData.get(position).getId());
                                Gson gson = new Gson();
                                String array = gson.toJson(temp);
                                writer.putString("TOTAL_FAV_USER", array);
                                writer.commit();
                                favouriteBtn.setLiked(true);
                                assignBackground.setBackgroundResource(R.drawable.circle_background_fav);
                            }else {
                                Gson gson = new Gson();
                                String[] favArray = gson.fromJson(json, String[].class);
                                List<String> favList = new ArrayList<>();
                                Collections.addAll(favList, favArray);
                                String id = followingsData.get(position).getId();
                                // An id already stored is removed, and any other id is added. This
                                // makes each long-press a toggle.
                                if(favList.contains(id)) {
                                    int index = favList.indexOf(id);
                                    favList.remove(id);
                                    favouriteBtn.setLiked(false);
                                    assignBackground.setBackgroundResource(R.drawable.circle_background);
                                }else {
                                    favList.add(id);
                                    favouriteBtn.setLiked(true);
                                    assignBackground.setBackgroundResource(R.drawable.circle_background_fav);
                                }
                                String array = gson.toJson(favList);
                                writer.putString("TOTAL_FAV_USER", array);
                                writer.commit();
                            }
                            // Plays the burst animation set up in getView's click listener.
                            favouriteBtn.performClick();
                        }
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.history:
                openUnfollowingHistroy();
                break;
            case R.id.unfollow_top:
                unfollowTop50();
                break;
            case R.id.unfollow_bottom:
                unfollowBottom50();
                break;
        }
    }


    private void openUnfollowingHistroy() {
        Intent unfollowingHistory = new Intent(getActivity(), UnfollowingHistory.class);
        startActivity(unfollowingHistory);
    }

    private void unfollowBottom50() {
        final String title = getResources().getString(R.string.unfollow_user_title);
        final String content = getResources().getString(R.string.unfollow_user_msg_bottom);
        final String btn_pos = getResources().getString(R.string.ok);
        final String btn_neg = getResources().getString(R.string.cancel);
        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(btn_pos)
                .negativeText(btn_neg)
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
            public void onClick(View view) {
                dialogUnfollowAlert.cancel();
                if (unfollowUser != null) {
                    unfollowUser.clear();
                }
                // Bottom batch. With more than 50 rows it walks down from the last index and stops
                // before end. For example, 120 rows gives startIndex 119 and end 69, so indices
                // 119..70 are queued (50 rows). Favourite ids are skipped, so the queue can be
                // shorter than 50.
                int size = followingsData.size();
                if (size > 50) {
                    int startIndex = followingsData.size() - 1;
                    int end = startIndex - 50;
                    for (int index = startIndex; index >= 0; index--) {
                        if (index == end) {
                            break;
                        }
                        String id = followingsData.get(index).getId();
                        // The favourites list is re-read from preferences for every candidate. A
                        // missing list means no row is protected.
                        String favUnfavJson = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (favUnfavJson != null) {
                            Gson gson = new Gson();
                            String[] favArray = gson.fromJson(favUnfavJson, String[].class);
                            List<String> favList = new ArrayList<>();
                            Collections.addAll(favList, favArray);
                            boolean isAvailable = false;
                            for (int favUnfavUsersIndex = 0; favUnfavUsersIndex < favList.size(); favUnfavUsersIndex++) {
                                if (id.equals(favList.get(favUnfavUsersIndex))) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                            if (!isAvailable) {
                                unfollowUser.add(id);
                            }
                        } else {
                            unfollowUser.add(id);
                        }
                    }
                    // The chain starts at index 0 of the freshly built queue.
                    unfollowCounter = 0;
                    unFollowUserMainThreadBottom(unfollowCounter);
                } else {
                    // With 50 rows or fewer, every row is a candidate, taken from the bottom up.
                    int endIndex = size - 1;
                    for (int index = endIndex; index >= 0; index--) {
                        String id = followingsData.get(index).getId();
                        String favUnfavJson = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (favUnfavJson != null) {
                            Gson gson = new Gson();
                            String[] favArray = gson.fromJson(favUnfavJson, String[].class);
                            List<String> favList = new ArrayList<>();
                            Collections.addAll(favList, favArray);
                            boolean isAvailable = false;
                            for (int favUnfavUsersIndex = 0; favUnfavUsersIndex < favList.size(); favUnfavUsersIndex++) {
                                if (id.equals(favList.get(favUnfavUsersIndex))) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                            if (!isAvailable) {
                                unfollowUser.add(id);
                            }
                        } else {
                            unfollowUser.add(id);
                        }
                    }
                    unfollowCounter = 0;
                    unFollowUserMainThreadBottom(unfollowCounter);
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
     * The selection is posted so that it runs after the list has laid out its rows.
     */
    private void scrollMyListViewToBottom() {
        if(ifollowList != null) {
            ifollowList.post(new Runnable() {
                @Override
                public void run() {
                    if(adapter != null) {
                        ifollowList.setSelection(adapter.getCount() - 1);
                    }
                }
            });
        }
    }

    private void scrollMyListViewToTop() {
        if(ifollowList != null) {
            ifollowList.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        ifollowList.setSelection(0);
                    }
                }
            });
        }
    }

    private void unfollowTop50() {
        final String title = getResources().getString(R.string.unfollow_user_title);
        final String content = getResources().getString(R.string.unfollow_user_msg_top);
        final String btn_pos = getResources().getString(R.string.ok);
        final String btn_neg = getResources().getString(R.string.cancel);
        final MaterialDialog dialogUnfollowAlert = new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(content)
                .positiveText(btn_pos)
                .negativeText(btn_neg)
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
            public void onClick(View view) {
                dialogUnfollowAlert.cancel();
                // The queue is rebuilt from scratch each time a batch is confirmed.
                // unfollowCounter is reset just before the first request.
                if (unfollowUser != null) {
                    unfollowUser.clear();
                }
                // Top batch. With 50 or more rows, indices 0..49 are candidates. Otherwise every
                // row is. Favourite ids are left out of the queue.
                int size = followingsData.size();
                if (size >= 50) {
                    int startIndex = 0;
                    int end = 50;
                    for (int index = startIndex; index < end; index++) {
                        String id = followingsData.get(index).getId();
                        String favUnfavJson = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (favUnfavJson != null) {
                            Gson gson = new Gson();
                            String[] favArray = gson.fromJson(favUnfavJson, String[].class);
                            List<String> favList = new ArrayList<>();
                            Collections.addAll(favList, favArray);
                            boolean isAvailable = false;
                            for (int favUnfavUsersIndex = 0; favUnfavUsersIndex < favList.size(); favUnfavUsersIndex++) {
                                if (id.equals(favList.get(favUnfavUsersIndex))) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                            if (!isAvailable) {
                                unfollowUser.add(id);
                            }
                        } else {
                            unfollowUser.add(id);
                        }
                    }
                    unfollowCounter = 0;
                    unFollowUserMainThread(unfollowCounter);
                } else {
                    int endIndex = size;
                    for (int index = 0; index < endIndex; index++) {
                        String id = followingsData.get(index).getId();
                        String favUnfavJson = favUnfavPref.getString("TOTAL_FAV_USER", null);
                        if (favUnfavJson != null) {
                            Gson gson = new Gson();
                            String[] favArray = gson.fromJson(favUnfavJson, String[].class);
                            List<String> favList = new ArrayList<>();
                            Collections.addAll(favList, favArray);
                            boolean isAvailable = false;
                            for (int favUnfavUsersIndex = 0; favUnfavUsersIndex < favList.size(); favUnfavUsersIndex++) {
                                if (id.equals(favList.get(favUnfavUsersIndex))) {
                                    isAvailable = true;
                                    break;
                                }
                            }
                            if (!isAvailable) {
                                unfollowUser.add(id);
                            }
                        } else {
                            unfollowUser.add(id);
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
     * Sends one unfollow request for unfollowUser[counter] and chains to the next on success. The
     * end test reads the field unfollowCounter, not the argument. Once the queue is used up, it
     * shows the finish toast, empties the queue, clears the batch flag, saves the history and
     * publishes the list to the app. An empty queue (for example, when every candidate is a
     * favourite) goes straight to that finish branch.
     */
    private void unFollowUserMainThreadBottom(int counter) {
        System.out.println("Counter : " + counter);
        if(this.unfollowCounter >= unfollowUser.size()) {
            if (getActivity() != null) {
                // The resource string is read only while the fragment is visible. Otherwise a
                // fixed English message is shown.
                if (isVisible()) {
                    String message = getResources().getString(R.string.toast_bottom_completed);
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getActivity(), "Unfollow bottom 50 completed..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
            this.unfollowCounter = 0;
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
            SharedPreferences.Editor writer = unfollowHistoryPref.edit();
            writer.putString("UNFOLLOWING_HISTORY", json);
            writer.commit();
            app.setFollowingsData(followingsData);
            return;
        }
        if(adapter != null) {
            scrollMyListViewToBottom();
        }
        String uuid = loginPref.getString("uuid", "");
        String userId = loginPref.getString("user_id", "");
        final String unfollowId = unfollowUser.get(counter);
        String token = loginPref.getString("csrftoken", "");
        String message = null;
        String signature = "";
        message = getJsonString(new UserUnfollowParameters(uuid, userId, unfollowId, token));
        final String finalMessage = message;
        try {
            // The request body is the HMAC of the JSON payload, a ".", and the same JSON. The
            // payload must therefore be serialised once and reused, so that the signed text and
            // the sent text match.
            signature = LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, message);
            signature = URLDecoder.decode(signature);
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();
            RequestBody requestBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + finalMessage)
                    .build();
            String myUrl = BASE_URL + "friendships/destroy/" + unfollowId + "/";
            Request request = new Request.Builder().url(myUrl).post(requestBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            // A network failure ends the whole batch. The history gathered so far
                            // is still saved, and the app's copy of the list is updated.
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
                                SharedPreferences.Editor writer = unfollowHistoryPref.edit();
                                writer.putString("UNFOLLOWING_HISTORY", json);
                                writer.commit();
                                app.setFollowingsData(followingsData);
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody responseBody = response.body();
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scans from the end so that the first match is the lowest
                                    // row, in line with the bottom batch. Only the first match is
                                    // handled, because of the return below.
                                    for (int index = followingsData.size() - 1; index >= 0; index--) {
                                        String id = followingsData.get(index).getId();
                                        if (!unfollowId.equals(id)) {
                                            continue;
                                        }
                                        UnfollowingHistoryData data = new UnfollowingHistoryData();
                                        String user_id = followingsData.get(index).getId();
                                        String userName = followingsData.get(index).getUserName();
                                        String fullName = followingsData.get(index).getFullName();
                                        String profilePicUrl = followingsData.get(index).getProfilePicUrl();
                                        long unfollowTime = System.currentTimeMillis();
                                        data.setId(user_id);
                                        data.setUserName(userName);
                                        data.setFullName(fullName);
                                        data.setProfilePicUrl(profilePicUrl);
                                        data.setUnfollowTime(unfollowTime);
                                        historyData.add(data);
                                        Iterator<FollowingsData> instaIFollowIterator = followingsData.iterator();
                                        while (instaIFollowIterator.hasNext()) {
                                            FollowingsData currentData = instaIFollowIterator.next();
                                            String userId = currentData.getId();
                                            if (userId.equals(id)) {
                                                instaIFollowIterator.remove();
                                            }
                                        }
                                        if(adapter != null) {
                                            adapter.updateCopyList(unfollowId);
                                        }
                                        app.setFollowingsData(followingsData);
                                        // Converts the adapter index to a child index among the
                                        // views on screen. For example, index 120 with first
                                        // visible position 115 and no headers gives child 5. A
                                        // result outside 0..childCount-1 means the row is off
                                        // screen.
                                        int wantedPosition = index - (ifollowList.getFirstVisiblePosition() - ifollowList.getHeaderViewsCount());
                                        // An off-screen row has nothing to animate, so the next
                                        // request is started directly here. An on-screen row
                                        // instead hands the next step to deleteAnimation's end
                                        // listener.
                                        if (wantedPosition < 0 || wantedPosition >= ifollowList.getChildCount()) {
                                            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                            if(adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            unfollowCounter++;
                                            isUnfollowBottom = true;
                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.i_follow_label) + " (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "I Follow (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                            unFollowUserMainThreadBottom(unfollowCounter);
                                        }else {
                                            // The counter is advanced before the animation starts
                                            // because the animation-end listener reads
                                            // unfollowCounter to choose the next id.
                                            unfollowCounter++;
                                            isUnfollowBottom = true;
                                            ifollowList.getChildAt(wantedPosition).startAnimation(deleteAnimation);
                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.i_follow_label) + " (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "I Follow (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                        }
                                        // The response body is closed on a separate thread,
                                        // because this runnable runs on the UI thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                responseBody.close();
                                            }
                                        }).start();
                                        return;
                                    }
                                    // The id is no longer among the shown rows (a search hides
                                    // it), so the chain goes on with the next one.
                                    if(adapter != null) {
                                        adapter.updateCopyList(unfollowId);
                                    }
                                    unfollowCounter++;
                                    unFollowUserMainThreadBottom(unfollowCounter);
                                }
                            });
                        }
                    } else {
                        // An error status ends the batch the same way as a network failure.
                        onFailure(call, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Top-of-list counterpart of unFollowUserMainThreadBottom. Each successful response removes
     * one user and advances unfollowCounter. The finish branch runs once the counter reaches the
     * queue size, including the case of an empty queue.
     */
    private void unFollowUserMainThread(int counter) {
        System.out.println("Counter : " + counter);
        if(this.unfollowCounter >= unfollowUser.size()) {
            if (getActivity() != null) {
                if (isVisible()) {
                    String message = getResources().getString(R.string.toast_top_completed);
                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    Toast toast = Toast.makeText(getActivity(), "Unfollow top 50 completed..", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
            this.unfollowCounter = 0;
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
            SharedPreferences.Editor writer = unfollowHistoryPref.edit();
            writer.putString("UNFOLLOWING_HISTORY", json);
            writer.commit();
            app.setFollowingsData(followingsData);
            return;
        }
        if(adapter != null) {
            scrollMyListViewToTop();
        }
        String uuid = loginPref.getString("uuid", "");
        String userId = loginPref.getString("user_id", "");
        final String unfollowId = unfollowUser.get(counter);
        String token = loginPref.getString("csrftoken", "");
        String message = null;
        String signature = "";
        message = getJsonString(new UserUnfollowParameters(uuid, userId,unfollowId, token));
        final String finalMessage = message;
        try {
            // Signs the exact string that is sent after the "." in signed_body.
            signature = LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, message);
            signature = URLDecoder.decode(signature);
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();
            RequestBody requestBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + finalMessage)
                    .build();
            String myUrl = BASE_URL + "friendships/destroy/" + unfollowId + "/";
            Request request = new Request.Builder().url(myUrl).post(requestBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A network failure stops the top batch here. The history
                                // collected up to this point is kept.
                                unfollowCounter = 0;
                                if (unfollowUser != null) {
                                    unfollowUser.clear();
                                }
                                isUnfollowTop = false;
                                Gson gson = new Gson();
                                String json = gson.toJson(historyData);
                                System.out.println("History Data Json : " + json);
                                SharedPreferences.Editor writer = unfollowHistoryPref.edit();
                                writer.putString("UNFOLLOWING_HISTORY", json);
                                writer.commit();
                                app.setFollowingsData(followingsData);
                                if(adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final ResponseBody responseBody = response.body();
                    if (response.isSuccessful()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Scans from the top, in line with the top batch. The return
                                    // below limits each response to one handled row.
                                    for (int index = 0; index < followingsData.size(); index++) {
                                        String id = followingsData.get(index).getId();
                                        if (!unfollowId.equals(id)) {
                                            continue;
                                        }
                                        UnfollowingHistoryData data = new UnfollowingHistoryData();
                                        String user_id = followingsData.get(index).getId();
                                        String userName = followingsData.get(index).getUserName();
                                        String fullName = followingsData.get(index).getFullName();
                                        String profilePicUrl = followingsData.get(index).getProfilePicUrl();
                                        long unfollowTime = System.currentTimeMillis();
                                        data.setId(user_id);
                                        data.setUserName(userName);
                                        data.setFullName(fullName);
                                        data.setProfilePicUrl(profilePicUrl);
                                        data.setUnfollowTime(unfollowTime);
                                        historyData.add(data);
                                        Iterator<FollowingsData> instaIFollowIterator = followingsData.iterator();
                                        while (instaIFollowIterator.hasNext()) {
                                            FollowingsData currentData = instaIFollowIterator.next();
                                            String userId = currentData.getId();
                                            if (userId.equals(id)) {
                                                instaIFollowIterator.remove();
                                            }
                                        }
                                        if(adapter != null) {
                                            adapter.updateCopyList(unfollowId);
                                        }
                                        app.setFollowingsData(followingsData);
                                        // Same adapter-to-child mapping as the bottom batch. For
                                        // example, index 3 with first visible position 0 gives
                                        // child 3.
                                        int wantedPosition = index - (ifollowList.getFirstVisiblePosition() - ifollowList.getHeaderViewsCount());
                                        // An off-screen row continues the chain at once. A visible
                                        // row continues it from deleteAnimation's end listener
                                        // instead.
                                        if (wantedPosition < 0 || wantedPosition >= ifollowList.getChildCount()) {
                                            Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                            if(adapter != null) {
                                                adapter.notifyDataSetChanged();
                                            }
                                            unfollowCounter++;
                                            isUnfollowTop = true;
                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.i_follow_label) + " (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "I Follow (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                            unFollowUserMainThread(unfollowCounter);
                                        }else {
                                            // The counter must be advanced before the animation
                                            // starts, because the end listener reads it.
                                            unfollowCounter++;
                                            isUnfollowTop = true;
                                            ifollowList.getChildAt(wantedPosition).startAnimation(deleteAnimation);
                                            if (isVisible()) {
                                                String title = getResources().getString(R.string.i_follow_label) + " (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            } else {
                                                String title = "I Follow (" + followingsData.size() + ")";
                                                toolbar.setTitle(title);
                                            }
                                        }
                                        // The response body is closed off the UI thread, the same
                                        // as in the bottom batch.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                responseBody.close();
                                            }
                                        }).start();
                                        return;
                                    }
                                    // The id is no longer among the shown rows (a search hides
                                    // it), so the chain goes on with the next one.
                                    if(adapter != null) {
                                        adapter.updateCopyList(unfollowId);
                                    }
                                    unfollowCounter++;
                                    unFollowUserMainThread(unfollowCounter);
                                }
                            });
                        }
                    } else {
                        // An error status ends the batch the same way as a network failure.
                        onFailure(call, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void setUpInterstitialAds() {
    }

    private void setupAdd(View view) {
    }

    private void showInterstitialAds() {
    }


    /**
     * The position is used only to find the row to animate. The data itself is removed by id, so a
     * shifted position cannot remove the wrong entry.
     */
    private void unFollowUser(final String unfollowId, final int position, final FollowingsData followingsDataUnfollowers) {
        String uuid = loginPref.getString("uuid", "");
        String userId = loginPref.getString("user_id", "");
        String token = loginPref.getString("csrftoken", "");
        String message = null;
        String signature = "";
        message = getJsonString(new UserUnfollowParameters(uuid, userId,unfollowId, token));
        final String finalMessage = message;
        try {
            // Signs the same JSON string that is then appended to signed_body.
            signature = LoginActivity.hmacSha256(InstaConstants.SECRET_KEY, message);
            signature = URLDecoder.decode(signature);
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> list) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();
            RequestBody requestBody = new FormBody.Builder()
                    .add("ig_sig_key_version", "4")
                    .add("signed_body", signature + "." + finalMessage)
                    .build();
            String myUrl = BASE_URL + "friendships/destroy/" + unfollowId + "/";
            Request request = new Request.Builder().url(myUrl).post(requestBody)
                    .addHeader("User-Agent", InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language", "en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if(getActivity() != null) {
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
                    final ResponseBody responseBody = response.body();
                    if(response.isSuccessful()) {
                        if(getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UnfollowingHistoryData data = new UnfollowingHistoryData();
                                    String user_id = followingsDataUnfollowers.getId();
                                    String userName = followingsDataUnfollowers.getUserName();
                                    String fullName = followingsDataUnfollowers.getFullName();
                                    String profilePicUrl = followingsDataUnfollowers.getProfilePicUrl();
                                    long unfollowTime = System.currentTimeMillis();
                                    data.setId(user_id);
                                    data.setUserName(userName);
                                    data.setFullName(fullName);
                                    data.setProfilePicUrl(profilePicUrl);
                                    data.setUnfollowTime(unfollowTime);
                                    historyData.add(data);
                                    Gson gson = new Gson();
                                    String json = gson.toJson(historyData);
                                    System.out.println("History Data Json : " + json);
                                    SharedPreferences.Editor writer = unfollowHistoryPref.edit();
                                    writer.putString("UNFOLLOWING_HISTORY", json);
                                    // Unlike the batch paths, the single unfollow saves history
                                    // immediately and asynchronously with apply().
                                    writer.apply();
                                    Iterator<FollowingsData> instaIFollowIterator = followingsData.iterator();
                                    while (instaIFollowIterator.hasNext()) {
                                        FollowingsData currentData = instaIFollowIterator.next();
                                        String userId = currentData.getId();
                                        if (userId.equals(unfollowId)) {
                                            instaIFollowIterator.remove();
                                        }
                                    }
                                    if(adapter != null) {
                                        adapter.updateCopyList(unfollowId);
                                    }
                                    app.setFollowingsData(followingsData);
                                    int wantedPosition = position - (ifollowList.getFirstVisiblePosition() - ifollowList.getHeaderViewsCount());
                                    if (wantedPosition < 0 || wantedPosition >= ifollowList.getChildCount()) {
                                        Log.w("Don't Follow Me Back", "Unable to get view for desired position, because it's not being displayed on screen.");
                                        adapter.notifyDataSetChanged();
                                    }else {
                                        // For a single unfollow, the adapter refresh happens in
                                        // deleteAnimation's end listener once this slide-out
                                        // finishes.
                                        ifollowList.getChildAt(wantedPosition).startAnimation(deleteAnimation);
                                    }
                                    if(isVisible()) {
                                        String title = getResources().getString(R.string.i_follow_label) + " (" + followingsData.size() + ")";
                                        toolbar.setTitle(title);
                                    }else {
                                        String title = "I Follow ("+followingsData.size()+")";
                                        toolbar.setTitle(title);
                                    }
                                    isSingleUnfollow = false;
                                    // The response body is closed off the UI thread, the same as
                                    // in the batch unfollows.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            responseBody.close();
                                        }
                                    }).start();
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
     * Serialises the unfollow parameters with Gson. The resulting string is both signed and sent,
     * so it must not be rebuilt between the two uses.
     */
    private String getJsonString(UserUnfollowParameters rq) {
        Gson gson = new Gson();
        String json = gson.toJson(rq);
        return json;
    }

}
