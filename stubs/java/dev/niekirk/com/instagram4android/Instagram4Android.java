// Stand-in for instagram4android (not served): a small client of the photo network's private API.
package dev.niekirk.com.instagram4android;

import com.google.gson.Gson;

import dev.niekirk.com.instagram4android.requests.InstagramRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramLoginResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Instagram4Android {

    private final String username;
    private final String password;
    private OkHttpClient client;
    private boolean loggedIn;
    private long userId;
    private final List<Cookie> cookies = new ArrayList<>();

    private Instagram4Android(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** The private API's root; the system property points it at another host. */
    public static String baseUrl() {
        return System.getProperty("instagram.private.url", "https://i.instagram.com/api/v1/");
    }

    public void setup() {
        client = new OkHttpClient.Builder().cookieJar(new CookieJar() {
            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> list) {
                synchronized (cookies) {
                    cookies.addAll(list);
                }
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                synchronized (cookies) {
                    return new ArrayList<>(cookies);
                }
            }
        }).build();
    }

    public InstagramLoginResult login() throws IOException {
        Request request = new Request.Builder().url(baseUrl() + "accounts/login/")
                .post(new FormBody.Builder().add("username", "" + username).add("password", "" + password).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            InstagramLoginResult result = new Gson().fromJson(response.body().string(), InstagramLoginResult.class);
            loggedIn = "ok".equals(result.getStatus()) && result.getLogged_in_user() != null;
            if (loggedIn) {
                userId = result.getLogged_in_user().getPk();
            }
            return result;
        }
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    /** The HTTP client holding this login's session cookie. */
    public OkHttpClient getClient() {
        return client;
    }

    /** The session token of this login (the value the legacy API takes as access_token). */
    public String getAccessToken() {
        synchronized (cookies) {
            for (Cookie cookie : cookies) {
                if (cookie.name().equals("sessionid")) {
                    return cookie.value();
                }
            }
        }
        return null;
    }

    public <T> T sendRequest(InstagramRequest<T> request) throws IOException {
        // This always sends a GET, even without a login. Instagram4android throws
        // IllegalStateException for a request that needs a login made first.
        try (Response response = client.newCall(new Request.Builder().url(baseUrl() + request.getUrl()).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return request.parseResult(response.body().string());
        }
    }

    public static class Builder {
        private String username;
        private String password;

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder password(String password) {
            this.password = password;
            return this;
        }

        public Instagram4Android build() {
            return new Instagram4Android(username, password);
        }
    }
}
