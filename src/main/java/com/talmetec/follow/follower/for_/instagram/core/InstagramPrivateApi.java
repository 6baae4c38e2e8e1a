package com.talmetec.follow.follower.for_.instagram.core;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.core.heap.InstaConst;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import dev.niekirk.com.instagram4android.Instagram4Android;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The photo network's private API (answers hold `users`, `items`, `user`, `comments`,
 * `old_stories` and `next_max_id` while more pages remain), sent with the session of
 * InstaConst.instagram4Android. Each request runs on its own thread; its answer is posted to the
 * main looper.
 */
public class InstagramPrivateApi {

    public static void getUserInfo(InstagramApi.OnInstaListener listener, String username) {
        get(listener, "users/" + username + "/usernameinfo/", null);
    }

    public static void getMedia(InstagramApi.OnInstaListener listener, String userId, String maxId) {
        get(listener, "feed/user/" + userId + "/", maxId);
    }

    public static void getFollowing(InstagramApi.OnInstaListener listener, String userId, String maxId) {
        get(listener, "friendships/" + userId + "/following/", maxId);
    }

    public static void getFollowers(InstagramApi.OnInstaListener listener, String userId, String maxId) {
        get(listener, "friendships/" + userId + "/followers/", maxId);
    }

    public static void getLikes(InstagramApi.OnInstaListener listener, String mediaId, String maxId) {
        get(listener, "media/" + mediaId + "/likers/", maxId);
    }

    public static void getComments(InstagramApi.OnInstaListener listener, String mediaId, String maxId) {
        get(listener, "media/" + mediaId + "/comments/", maxId);
    }

    /** The activity news of the logged-in account (myUserId). */
    public static void getNews(InstagramApi.OnInstaListener listener, String myUserId) {
        get(listener, "news/inbox/", null);
    }

    public static void setLike(InstagramApi.OnInstaListener listener, String mediaId) {
        // OkHttp needs a body for a POST, so an empty form is sent.
        post(listener, "media/" + mediaId + "/like/", new FormBody.Builder().build());
    }

    public static void delLike(InstagramApi.OnInstaListener listener, String mediaId) {
        post(listener, "media/" + mediaId + "/unlike/", new FormBody.Builder().build());
    }

    public static void writeComment(InstagramApi.OnInstaListener listener, String mediaId, String text) {
        // FormBody encodes the text, so any characters are allowed in comment_text.
        post(listener, "media/" + mediaId + "/comment/", new FormBody.Builder().add("comment_text", text).build());
    }

    private static void get(InstagramApi.OnInstaListener listener, String path, String maxId) {
        send(listener, path, maxId, null);
    }

    private static void post(InstagramApi.OnInstaListener listener, String path, RequestBody body) {
        send(listener, path, null, body);
    }

    private static void send(final InstagramApi.OnInstaListener listener, final String path, final String maxId,
                             final RequestBody body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Logging in is blocking network work, so it runs here on the worker thread, not
                // on the caller's.
                Instagram4Android client = loggedInClient();
                if (client == null) {
                    // Even without a session the listener always hears back, as a failure on the
                    // main looper.
                    InstagramApi.deliver(listener, null);
                    return;
                }
                HttpUrl.Builder url = HttpUrl.get(Instagram4Android.baseUrl() + path).newBuilder();
                // An empty maxId counts as absent, so the first page is fetched. Pass a page's
                // next_max_id to get the next one.
                if (maxId != null && !maxId.isEmpty()) {
                    url.addQueryParameter("max_id", maxId);
                }
                Request.Builder request = new Request.Builder().url(url.build());
                if (body != null) {
                    request.post(body);
                }
                // This uses the logged-in instance's own OkHttp client, not InstagramApi's shared
                // one.
                InstagramApi.deliver(listener, InstagramApi.call(client.getClient(), request.build()));
            }
        }).start();
    }

    /** The shared client; logs in with the stored name and password when nobody has (the alarm runs alone). */
    private static synchronized Instagram4Android loggedInClient() {
        // Because the method is synchronized, threads that find no session wait for one login
        // instead of each logging in.
        Instagram4Android client = InstaConst.instagram4Android;
        if (client != null && client.isLoggedIn()) {
            return client;
        }
        Context context = UILApplication.context;
        try {
            client = Instagram4Android.builder().username(AppPreferences.getUserName(context))
                    .password(AppPreferences.getPassword(context)).build();
            client.setup();
            client.login();
        } catch (Exception e) {
            L.d("login failed: " + e);
            return null;
        }
        // A login can return without error and still leave no session. Nothing is cached then, so
        // the next request tries again.
        if (!client.isLoggedIn()) {
            return null;
        }
        // The client is stored only after success, so a failed attempt never replaces a working
        // shared client.
        InstaConst.instagram4Android = client;
        return client;
    }
}
