package com.talmetec.follow.follower.for_.instagram.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The photo network's legacy public API (answers hold `data`, `pagination.next_url` and `meta`),
 * signed with the stored access token. Each request runs on its own thread; its answer is posted
 * to the main looper.
 */
public class InstagramApi {

    /**
     * One shared client, so every request reuses its connection pool.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface OnInstaListener {
        void success(JSONObject jsonObject);

        void failure();
    }

    private static String baseUrl() {
        // This is read on every request, so the property can redirect calls at any time. Paths are
        // appended as they are, so the base must end in a slash.
        return System.getProperty("instagram.public.url", "https://api.instagram.com/v1/");
    }

    public static void requestGetFollow(OnInstaListener listener, Context context, long userId) {
        get(listener, context, "users/" + userId + "/follows", null);
    }

    public static void requestGetFollowedBy(OnInstaListener listener, Context context, long userId) {
        get(listener, context, "users/" + userId + "/followed-by", null);
    }

    /** Loads a `pagination.next_url`, which already carries the token. */
    public static void requestByFullURL(OnInstaListener listener, Context context, String url) {
        // No token is added here. The url must be absolute, or building the request throws on the
        // caller's thread before any thread starts.
        run(listener, CLIENT, new Request.Builder().url(url).build());
    }

    public static void requestGetOtherMedia(OnInstaListener listener, Context context, long userId) {
        get(listener, context, "users/" + userId + "/media/recent", null);
    }

    public static void requestGetLikes(OnInstaListener listener, Context context, String mediaId) {
        get(listener, context, "media/" + mediaId + "/likes", null);
    }

    public static void requestGetComments(OnInstaListener listener, Context context, String mediaId) {
        get(listener, context, "media/" + mediaId + "/comments", null);
    }

    public static void requestGetMediaInfo(OnInstaListener listener, Context context, String mediaId) {
        get(listener, context, "media/" + mediaId, null);
    }

    public static void requestIsFollow(OnInstaListener listener, Context context, String userId) {
        get(listener, context, "users/" + userId + "/relationship", null);
    }

    /**
     * Follows the account when it is not followed yet, else unfollows it (every caller's button
     * shows the state it changes); the answer holds the new `data.outgoing_status`.
     */
    public static void requestSetFollow(OnInstaListener listener, String userId) {
        HttpUrl url = url(UILApplication.context, "users/" + userId + "/relationship", null);
        // Each call flips the state, so a duplicated or retried request undoes the first one.
        run(listener, CLIENT, new Request.Builder().url(url)
                .post(new FormBody.Builder().add("action", "toggle").build()).build());
    }

    public static void requestSearch(OnInstaListener listener, Context context, String query) {
        get(listener, context, "users/search", query);
    }

    private static HttpUrl url(Context context, String path, String query) {
        // Every URL built here carries the token, so the logged url shows it too.
        HttpUrl.Builder builder = HttpUrl.get(baseUrl() + path).newBuilder()
                .addQueryParameter("access_token", AppPreferences.getToken(context));
        // A null query leaves q out, while an empty one sends an empty q.
        if (query != null) {
            builder.addQueryParameter("q", query);
        }
        return builder.build();
    }

    private static void get(OnInstaListener listener, Context context, String path, String query) {
        run(listener, CLIENT, new Request.Builder().url(url(context, path, query)).build());
    }

    private static void run(final OnInstaListener listener, final OkHttpClient client, final Request request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call cannot run on the main thread. Every request gets a new thread
                // of its own, with no pool.
                deliver(listener, call(client, request));
            }
        }).start();
    }

    /** Sends the request on this thread; null on an error or an answer that is no JSON object. */
    static JSONObject call(OkHttpClient client, Request request) {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the success check so error bodies are logged too. The
            // try-with-resources closes the response.
            String body = response.body().string();
            L.d("url = " + request.url() + " code = " + response.code() + " json = " + body);
            // A non-2xx answer gives null even with a JSON body. An array or malformed body throws
            // and also ends as null.
            return response.isSuccessful() ? new JSONObject(body) : null;
        } catch (Exception e) {
            L.d("request failed: " + e);
            return null;
        }
    }

    /** Posts the answer (or the failure when it is null) to the main looper. */
    static void deliver(final OnInstaListener listener, final JSONObject json) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Null is the only failure signal, so listeners cannot tell a network error from a
                // rejected or unparsable answer.
                if (json == null) {
                    listener.failure();
                } else {
                    listener.success(json);
                }
            }
        });
    }
}
