/*
 * Sends a POST with a caller-built body to the custom-service endpoint and hands the parsed JSON
 * reply to a listener. requestPostAdvert starts a new thread for each call, and sendPOSTRequest
 * passes straight through to sendRequest, which does the blocking HTTP work. Every outcome is
 * posted to the main looper, so OnBackendlessListener callbacks always run on the UI thread and
 * may touch views.
 */
package com.talmetec.follow.follower.for_.instagram.backendless;

import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import org.json.JSONObject;

public class BackendlessAdvertApi {

    private static String BACKENDLESS_API = "https://api.backendless.com/v1/services/CustomService/1.0.0/callMethod";

    /**
     * Returns at once; the listener gets exactly one of success or failure later, on the main
     * thread.
     */
    public static void requestPostAdvert(final HttpEntity entity, final OnBackendlessListener onBackendlessListener) {
        // Created here on the caller's side so the worker thread can post back to the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendPOSTRequest(onBackendlessListener,BACKENDLESS_API,entity);
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBackendlessListener.failure();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private static void sendPOSTRequest(OnBackendlessListener onBackendlessListener, String url, HttpEntity entity) {

        sendRequest(onBackendlessListener, url, entity);
    }

    private static void sendRequest(final OnBackendlessListener onBackendlessListener, String url, HttpEntity entity) {
        // Bound to the main looper, not the current one, because this runs on the worker thread
        // started by requestPostAdvert.
        final Handler handler = new Handler(Looper.getMainLooper());
        try {
            // A fresh client and a fresh cookie store for each request, so no cookies or
            // connections carry over between calls.
            HttpClient httpClient = new DefaultHttpClient();

            CookieStore cookieStore = new BasicCookieStore();
            HttpContext localContext = new BasicHttpContext();
            // Registers the empty store under the context attribute the client reads for cookies.
            localContext.setAttribute("http.cookie-store", cookieStore);
            HttpPost postRequest = new HttpPost(url);
            postRequest.addHeader("application-id", "YOUR_BACKENDLESS_APPLICATION_ID");
            postRequest.addHeader("secret-key", "YOUR_BACKENDLESS_SECRET_KEY");
            postRequest.setEntity(entity);

            // Blocks the worker thread until the server answers.
            HttpResponse response = httpClient.execute(postRequest, localContext);
            // The HTTP status is not checked, so any reply whose body parses as a JSON object
            // reaches success. A body that is not a JSON object throws JSONException here and goes
            // to failure.
            String resp = EntityUtils.toString(response.getEntity());
            final JSONObject jo = new JSONObject(resp);
            L.d("url = " + url + " json = " + resp);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackendlessListener.success(jo);
                }
            });
        } catch (final Exception e) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onBackendlessListener.failure();
                }
            });
            e.printStackTrace();
        }

    }

    public interface OnBackendlessListener {
        void success(JSONObject jsonObject);

        void failure();
    }


}
