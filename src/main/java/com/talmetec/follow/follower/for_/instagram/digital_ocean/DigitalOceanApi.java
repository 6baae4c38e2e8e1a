/*
 * Posts a form-encoded or JSON body to a configurable base address plus a method name, and reports
 * the result to a listener on the main thread. requestPostAdvert starts a worker thread that calls
 * sendRequest, which starts a second thread for the HTTP exchange. Each request builds its own
 * client and cookie store, so nothing carries over between calls. A reply that is not a JSON
 * object still reaches success(), wrapped under the key "response"; failure() is reserved for
 * exceptions.
 */
package com.talmetec.follow.follower.for_.instagram.digital_ocean;

import android.os.Handler;
import android.os.Looper;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.CookieStore;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.protocol.ClientContext;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalOceanApi {
    /**
     * Read once at class load from the system property digital_ocean.endpoint, or else the
     * built-in default. Method names are appended by plain concatenation, so the base keeps its
     * trailing slash: method "coins" gives base + "coins".
     */
    private static String ENDPOINT = System.getProperty("digital_ocean.endpoint", "https://www.backend.example/api/");

    /**
     * The entity must be a StringEntity, sent as JSON, or a List of NameValuePair, sent as a form.
     * Any other type fails a cast inside sendRequest and ends in failure().
     */
    public static void requestPostAdvert(final Object entity, final String method, final OnServerListener onServerListener) {
        // Bound to the main looper so that the listener callback runs on the UI thread rather than
        // on the worker.
        Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendPOSTRequest(onServerListener, ENDPOINT + method, entity);
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onServerListener.failure();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    private static void sendPOSTRequest(OnServerListener onServerListener, String url, Object entity) {
        sendRequest(onServerListener, url, entity);
    }

    private static void sendRequest(final OnServerListener onServerListener, final String url, final Object entity) {
        Handler handler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // A fresh client, cookie store and context are built per call, so cookies from
                    // one response are not sent with the next.
                    HttpClient httpClient = new DefaultHttpClient();
                    CookieStore cookieStore = new BasicCookieStore();
                    HttpContext localContext = new BasicHttpContext();
                    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
                    HttpPost httpPost = new HttpPost(url);

                    // JSON is recognised only by the StringEntity type; anything else is treated
                    // as a name-value list and URL-encoded as UTF-8.
                    if (entity instanceof StringEntity) {
                        httpPost.setEntity((StringEntity) entity);
                        httpPost.setHeader("Content-Type", "application/json");
                    } else {
                        httpPost.setEntity(new UrlEncodedFormEntity((List<? extends NameValuePair>) entity, "UTF-8"));
                        httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    }
                    // Blocks this worker thread until the response arrives; I/O errors jump to the
                    // outer catch and become failure().
                    HttpResponse response = httpClient.execute(httpPost, localContext);
                    final String resp = EntityUtils.toString(response.getEntity());
                    L.d("resp = " + resp);
                    JSONObject jo = null;
                    try {
                        // JSONObject accepts only a top-level object, so a JSON array, plain text
                        // or an empty body throws here. For example, a body of OK reaches the
                        // listener as success with {"response":"OK"}.
                        jo = new JSONObject(resp);
                    } catch (JSONException e) {
                        // Non-JSON response: deliver the raw text wrapped under "response"
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("response", resp);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                onServerListener.success(jsonObject);
                            }
                        });
                        e.printStackTrace();
                        return;
                    }
                    L.d("url = " + url + " json = " + resp);
                    // Copied to a final local because jo is reassigned and the anonymous Runnable
                    // can only capture effectively final variables.
                    final JSONObject jsonObject = jo;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onServerListener.success(jsonObject);
                        }
                    });
                } catch (final Exception e) {
                    // Network, I/O and cast errors all end in a bare failure() call; the exception
                    // is only printed.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onServerListener.failure();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Both callbacks are posted to the main thread. A non-JSON reply also arrives through success,
     * so success alone does not mean the server answered in JSON.
     */
    public interface OnServerListener {
        void success(JSONObject json);

        void failure();
    }
}
