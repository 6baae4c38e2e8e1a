/*
 * Shows the signed-in account's profile card: it reads the current user name from shared
 * preferences, loads that account's stored login data and cookies, requests the account info from
 * the Instagram API and fills the views on the UI thread. The order of setup matters:
 * onViewCreated binds the views, then onActivityCreated loads the preferences and cookies before
 * fetchUserInfo reads loginPref and the cookies list. If the server answers with a failing status,
 * logoutUser deletes that account's stored data, removes it from the saved account list, switches
 * to another saved account or clears everything, and relaunches the app. When no current user is
 * stored, the app shows an error, schedules the login screen and ends its process.
 */
package com.caldanor.fragments;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.follow.follower.for_.instagram.R;
import com.caldanor.instalogin.LoginActivity;
import com.caldanor.instalogin.LoginActivityNew;
import com.caldanor.instaloginparameters.UserProfileParameters;
import com.caldanor.instaunfollower.DrawerActivity;
import com.caldanor.utils.CircleImageViewNew;
import com.caldanor.utils.InstaConstants;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields are shared by the lifecycle callbacks and the network callbacks; the preference
 * handles are filled in getLoginCookies and may be replaced in logoutUser.
 */
public class UserProfile extends Fragment {

    //ui components
    CircleImageViewNew profileImage;
    /**
     * Filled from the counts and names in the "user" object of the info response.
     */
    TextView postCount, followersCount, followingsCount, userName, fullName;

    /**
     * Both request methods append a path with the user id to this base, e.g. "users/123/info/".
     */
    String BASE_URL = "https://i.instagram.com/api/v1/";

    RelativeLayout profileContainer;

    /**
     * Each per-account preference file is named prefix + "_" + the lowercased, trimmed user name,
     * so " User_A " maps to "LOGIN_user_a".
     */
    private final String LOGIN_PREF_BASE_FLAG = "LOGIN";
    private final String COOKIE_PREF_BASE_FLAG = "COOKIE_PREF";
    private final String ACCOUNT_PREF_BASE_FLAG = "ACCOUNT_PREF";
    private final String RECENT_PREF_BASE_FLAG = "REC_UF_MAIN";
    private final String RECENT_PREF_SHOW_BASE_FLAG = "REC_UF";

    //data holders
    SharedPreferences loginPref,cookiePref,accountInfoPref,currentUser,totalUserInfo,recentUnfollowersPref,recentUnfollowersPrefShow;
    /**
     * Both clients' cookie jars return this one list for every request, so getLoginCookies must
     * fill it before any request is sent.
     */
    List<Cookie> cookies;
    //Button
    Button openInInstagram;


    /**
     * Stores the given int in the arguments bundle under "someInt".
     */
    public static UserProfile newInstance(int someInt) {
        UserProfile fragment = new UserProfile();
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null when the fragment is created without newInstance, so this line
        // requires that factory.
        int someInt = getArguments().getInt("someInt", 10);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.user_profile, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run here, before onActivityCreated, since the network callbacks write
        // into the views it binds.
        initViews(view);
        setupAdd(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a DrawerActivity.
        setupToolbar();
        setHasOptionsMenu(true);
        // Must precede fetchUserInfo, which reads loginPref and sends the cookies; when no current
        // user exists this call ends the process first.
        getLoginCookies();
        fetchUserInfo();
    }

    //Setting up Toolbar
    private void setupToolbar()
    {
        ((DrawerActivity) getActivity()).getDrawerToolbar().setTitle(getResources().getString(R.string.user_label));
    }

    //Init All Related views
    private void initViews(View view)
    {
        profileImage = (CircleImageViewNew) view.findViewById(R.id.profileImage);
        postCount = (TextView) view.findViewById(R.id.postCount);
        followersCount = (TextView) view.findViewById(R.id.followersCount);
        followingsCount = (TextView) view.findViewById(R.id.followingsCount);
        userName = (TextView) view.findViewById(R.id.userName);
        fullName = (TextView) view.findViewById(R.id.fullName);
        openInInstagram = (Button) view.findViewById(R.id.openInInstagram);

        //setup Button click
        openInInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on loginPref set by getLoginCookies; a missing name gives an empty
                // string, which opens the bare profile root.
                String user_name = loginPref.getString("user_name","");
                // The "_u/" link with the package set targets the Instagram app; if that app is
                // absent the catch opens the plain profile link with no package, so any browser
                // can handle it.
                Uri uri = Uri.parse("http://instagram.com/_u/" + user_name);
                Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                likeIng.setPackage("com.instagram.android");

                try {
                    startActivity(likeIng);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://instagram.com/" + user_name)));
                }
            }
        });

        profileContainer = (RelativeLayout)view.findViewById(R.id.profileContainer);
        // Stays hidden until the profile picture has loaded, when onResourceReady shows it and
        // runs the rotation.
        profileContainer.setVisibility(View.INVISIBLE); //initially make invisible to show animation
    }


    //Fetching Cookies depending upon current logged in user
    private void getLoginCookies()
    {
        currentUser = getActivity().getSharedPreferences("CURRENT_USER" , Context.MODE_PRIVATE);
        // Null means no account is selected, which sends the app to the login screen below.
        String user_name = currentUser.getString("CURRENT_USER" , null);


        if(user_name != null)
        {
            // Same naming rule as logoutUser uses, so both open the same files for a given
            // account.
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO" , Context.MODE_PRIVATE);
            cookies = new ArrayList<>();

            // Cookies are stored as strings under keys "0" to count minus one; the default of -1
            // makes the loop run zero times when no count is saved.
            int c = cookiePref.getInt("cookie_count" , -1);
            for(int i = 0;i < c;i++)
            {
                System.out.println("Cookies from pref : " + i);
 
                try {
                    Cookie mCookie = Cookie.parse(HttpUrl.get(new URL("https://i.instagram.com/")) , cookiePref.getString(String.valueOf(i),""));
                    cookies.add(mCookie);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
        }
        else
        {
            Toast toast = Toast.makeText(getActivity() , getResources().getString(R.string.error_logout) , Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL , 0 , 0);
            toast.show();
            //Finishing the activity
            getActivity().finish();
            // The login screen is scheduled through AlarmManager 100 ms ahead and the process is
            // then ended, so the app comes back up on the login activity; FLAG_CANCEL_CURRENT
            // replaces any earlier pending intent with the same request code.
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 4965, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager)getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }

    }

    /**
     * This method will fetch The user Info from Instagram
     * and will set data to Elements present in Layout
     */
    private void fetchUserInfo()
    {
        // An empty id yields the path "users//info/".
        final String user_id =  loginPref.getString("user_id","");
        String uuid = loginPref.getString("uuid","");
        String device = user_id + "_" + uuid;
        String user_agent = InstaConstants.USER_AGENT;
        //URL  = "https://i.instagram.com/api/v1/users/" +  id of user  + "/info/"
        String url = BASE_URL + "users/" + user_id  + "/info/";
        // loadForRequest hands back the shared cookies list, so every request from this client
        // carries the cookies read in getLoginCookies.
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
        .header("User-Agent" , user_agent)
        .header("Connection", "close")
        .header("language","en")
        .header("Accept", "*/*")
        .header("X-IG-Capabilities", "3QI=")
        .header("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
        .url(url)
        .build();

        // enqueue runs the callback on a background thread, so view updates are posted with
        // runOnUiThread, and the getActivity checks cover a fragment detached before the response
        // arrives.
        client.newCall(request)
        .enqueue(new Callback() {
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            String resp = response.body().string();
            try {
               JSONObject jsonObject = new JSONObject(new String(resp));
                //Checking whether user is logged in or not
                if(jsonObject.has("status"))
                {
                    // The logout is only posted to the UI thread; parsing continues, and a failure
                    // body lacking "user" throws a JSONException that is caught below, so no views
                    // are updated.
                    if(jsonObject.getString("status").contains("fail"))
                    {
                        //Open Login Page Again , user Logged out automatically
                        if(getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutUser();
                                }
                            });

                        }

                    }
                }

               // getJSONObject and the typed getters throw JSONException when a key is missing,
               // skipping the whole UI update.
               JSONObject user_info_object = jsonObject.getJSONObject("user");
               final String profile_pic_url =  user_info_object.getString("profile_pic_url");
               final int media_count = user_info_object.getInt("media_count");
               final int follower_count = user_info_object.getInt("follower_count");
               final int following_count = user_info_object.getInt("following_count");
               final String user_name = user_info_object.getString("username");
               final String user_full_name = user_info_object.getString("full_name");

               if(getActivity() != null) {

                   //Running on UI thread because we will setup Views with data
                   getActivity().runOnUiThread(new Runnable() {
                       @Override
                       public void run() {

                           // Binding Glide to the activity ties the load to its lifecycle; the
                           // login icon is shown when the URL is null or the load fails.
                           Glide.with((DrawerActivity)getActivity())
                                   .load(profile_pic_url)
                                   .error(R.drawable.loginicon)
                                   .fallback(R.drawable.loginicon)
                                   .listener(new RequestListener<String, GlideDrawable>() {
                                       @Override
                                       public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                           // Returning false lets Glide show the error drawable;
                                           // on this path the container is never made visible.
                                           return false;
                                       }

                                       @Override
                                       public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                           profileContainer.setVisibility(View.VISIBLE);

                                           //Start Animation
                                           ObjectAnimator anim = ObjectAnimator.ofFloat(profileContainer, "rotationY", new float[]{0.0F, 360.0F});
                                           anim.setDuration(800);
                                           anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                           anim.start();
                                           // Returning false lets Glide set the loaded drawable
                                           // into profileImage itself.
                                           return false;
                                       }
                                   })
                                   .into(profileImage);
                           postCount.setText(String.valueOf(media_count));
                           followersCount.setText(String.valueOf(follower_count));
                           followingsCount.setText(String.valueOf(following_count));
                           // A user name of "someuser" shows as "@someuser".
                           userName.setText("@" + user_name);
                           if(user_full_name == null)
                           {
                               fullName.setText(user_name);
                           }
                           else if(user_full_name.isEmpty() || user_full_name.length() == 0)
                           {
                               fullName.setText(user_name);
                           }
                           else
                           {
                               fullName.setText(user_full_name);
                           }
                       }
                   });




               }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {

        }
    });

    }

    private void logoutUser()
    {
        // Reads the current account again; the cleanup below opens every file tied to that name,
        // including the two recent-unfollower files that getLoginCookies does not open.
        String user_name = currentUser.getString("CURRENT_USER" , null);
        if(user_name != null)
        {
            loginPref = getActivity().getSharedPreferences(LOGIN_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            cookiePref = getActivity().getSharedPreferences(COOKIE_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            accountInfoPref = getActivity().getSharedPreferences(ACCOUNT_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            recentUnfollowersPref = getActivity().getSharedPreferences(RECENT_PREF_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            recentUnfollowersPrefShow = getActivity().getSharedPreferences(RECENT_PREF_SHOW_BASE_FLAG + "_" + user_name.toLowerCase(Locale.getDefault()).trim(), Context.MODE_PRIVATE);
            totalUserInfo = getActivity().getSharedPreferences("TOTAL_USER_INFO" , Context.MODE_PRIVATE);

            //Removing data stored in Shared Preferences
            loginPref.edit().clear().commit();
            // commit writes synchronously, so the files are empty before the app is relaunched
            // below.
            cookiePref.edit().clear().commit();
            accountInfoPref.edit().clear().commit();

            recentUnfollowersPref.edit().clear().commit();
            recentUnfollowersPrefShow.edit().clear().commit();

            //Updating the total list of user names in SharedPreferences
            String json = totalUserInfo.getString("TOTAL_USER" , null);
            if(json != null)
            {
                Gson gson = new Gson();
                // TOTAL_USER holds a JSON array of every saved account name.
                String[] user_array = gson.fromJson(json , String[].class);
                List<String> user_list = new ArrayList<String>();
                Collections.addAll(user_list, user_array);
                //Removing current user from list
                // The stored name is lowercased and trimmed after a switch, so entries are
                // compared in that form.
                for(int index = user_list.size() - 1; index >= 0; index--)
                {
                    if(user_list.get(index).toLowerCase(Locale.getDefault()).trim().equals(user_name.toLowerCase(Locale.getDefault()).trim()))
                    {
                        // Walking backwards keeps indexes valid after a removal, so duplicate
                        // entries of the same name are all removed.
                        user_list.remove(index);
                    }
                }
                //Putting updated list to SharedPreferences
                json = gson.toJson(user_list);
                SharedPreferences.Editor mEditor = totalUserInfo.edit();
                mEditor.putString("TOTAL_USER" , json);
                mEditor.commit();

                if(user_list.size() > 0)
                {
                    System.out.println("After Logout Switching to Existing User");
                    // The first remaining entry becomes the current account, stored lowercased and
                    // trimmed to match the file naming rule.
                    String new_user = user_list.get(0);
                    System.out.println("newUser : " + new_user);
                    SharedPreferences.Editor mEditor1 = currentUser.edit();
                    mEditor1.putString("CURRENT_USER" , new_user.toLowerCase(Locale.getDefault()).trim());
                    mEditor1.commit();

                }
                else
                {
                    //this was the only user
                    currentUser.edit().clear().commit();
                    totalUserInfo.edit().clear().commit();
                }

                // Starts the app's launcher activity with CLEAR_TOP so it reads the new current
                // user; this relaunch happens only when a saved account list was found.
                Intent mStartActivity = getActivity().getBaseContext().getPackageManager().getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mStartActivity);
            }



        }
        else {
            // Same exit path as in getLoginCookies: error toast, login screen scheduled 100 ms
            // ahead, then the process ends.
            Toast toast = Toast.makeText(getActivity(), getResources().getString(R.string.error_logout), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.show();
            Intent intent = new Intent(getActivity().getApplicationContext(), LoginActivityNew.class);
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), 4965, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) getActivity().getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            System.exit(0);
        }

    }



    private void setupAdd(View view)
    {


    }



    //Signs the profile parameters and posts them to the following endpoint
    private void fetchUserProfileInfo()
    {
        // Builds the profile parameters from the stored id, uuid and csrftoken, serializes them
        // with Gson and signs the JSON with LoginActivity.hmacSha256 and InstaConstants.SECRET_KEY
        // before posting.
        String user_id = loginPref.getString("user_id" , "");
        String uuid = loginPref.getString("uuid" , "");
        String csrftoken = loginPref.getString("csrftoken" , "");

        UserProfileParameters object = new UserProfileParameters(uuid , user_id , csrftoken);
        String json = getJsonString(object);
        try {
            String sign = LoginActivity.hmacSha256(InstaConstants.SECRET_KEY , json);
            sign = URLDecoder.decode(sign);
            // Shares the same cookie list as fetchUserInfo, so getLoginCookies must have run
            // first.
            OkHttpClient client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    return cookies;
                }
            }).build();
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), sign);
            // Targets the following list of the signed-in user's own id.
            String url = BASE_URL + "friendships/" + user_id + "/following/";
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .addHeader("User-Agent" , InstaConstants.USER_AGENT)
                    .addHeader("Connection", "close")
                    .addHeader("Accept-Language", "en-US")
                    .addHeader("language","en")
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8")
                    .build();

            // The request runs asynchronously; neither result is read here.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Gson turns the fields of the parameter object into the JSON string that fetchUserProfileInfo
     * signs.
     */
    private String getJsonString(UserProfileParameters parameters)
    {
        Gson gson = new Gson();
        return gson.toJson(parameters);
    }

}
