// Stand-in server (not app code): the app's own coins and promotion server that DigitalOceanApi posts to.
package com.talmetec.follow.follower.for_.instagram.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Mounted at /app/ on the stand-in server. One account per token, made on first sight with the
 * seed's starting coins; state lives in memory and {@link #reset()} returns to the seed.
 */
public class AppServer implements HttpHandler {

    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Set<String> creditedReceipts = new HashSet<>();
    private JSONObject seed;

    public AppServer() {
        reset();
    }

    public synchronized void reset() {
        try {
            seed = new JSONObject(HttpForms.readResource("app_server_seed.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accounts.clear();
        creditedReceipts.clear();
    }

    /** The account of a token, as the server keeps it (tests read coins from here). */
    public synchronized JSONObject account(String token) throws JSONException {
        JSONObject account = accounts.get(token);
        if (account == null) {
            account = new JSONObject();
            account.put("count_coins", seed.getInt("start_coins"));
            account.put("referals_coins", 0);
            account.put("badge_likes", 0);
            account.put("badge_followers", 0);
            account.put("badge_views", 0);
            account.put("count_all_likes", 0);
            account.put("count_all_views", 0);
            account.put("count_all_followers", 0);
            account.put("photos_relation", new JSONArray());
            account.put("free_coins_day", "");
            account.put("review_paid", false);
            accounts.put(token, account);
        }
        return account;
    }

    /** Adds coins to an account (tasks done on the task server pay here). */
    public synchronized void addCoins(String token, int coins) throws JSONException {
        JSONObject account = account(token);
        account.put("count_coins", account.getInt("count_coins") + coins);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().replaceFirst("^/app/", "");
        String body = HttpForms.readBody(exchange);
        try {
            Map<String, String> form;
            if (body.trim().startsWith("{")) {
                JSONObject json = new JSONObject(body);
                form = new HashMap<>();
                form.put("token", json.optString("token"));
                form.put("json", body);
            } else {
                form = HttpForms.parseForm(body);
            }
            JSONObject answer = answer(method, form);
            HttpForms.reply(exchange, answer);
        } catch (JSONException | RuntimeException e) {
            HttpForms.send(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private synchronized JSONObject answer(String method, Map<String, String> form) throws JSONException {
        JSONObject out = new JSONObject();
        if (method.equals("getTime")) {
            return out.put("time", System.currentTimeMillis());
        }
        String token = form.get("token");
        if (token == null || token.isEmpty()) {
            return out.put("response", "0");
        }
        JSONObject account = account(token);
        int coins = account.getInt("count_coins");
        switch (method) {
            case "getMyCoins":
            case "getMyCounters":
                copy(account, out, "count_coins", "badge_likes", "badge_followers", "badge_views",
                        "count_all_likes", "count_all_views", "count_all_followers");
                return out;
            case "getMyReferalsCoins":
                return out.put("referals_coins", account.getInt("referals_coins"));
            case "clearMyBadgeCounters":
                account.put("badge_likes", 0).put("badge_followers", 0).put("badge_views", 0);
                return out.put("response", "1");
            case "checkFreeCoins":
                if ("review".equals(form.get("task"))) {
                    if (!account.getBoolean("review_paid")) {
                        account.put("review_paid", true);
                        account.put("count_coins", coins + seed.getInt("review_coins"));
                    }
                } else {
                    String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    if (!today.equals(account.getString("free_coins_day"))) {
                        account.put("free_coins_day", today);
                        account.put("count_coins", coins + seed.getInt("daily_coins"));
                    }
                }
                return out.put("response", "1").put("count_coins", account.getInt("count_coins"));
            case "buyFollowers":
            case "deleteCoins":
                int price = Integer.parseInt(form.get(method.equals("buyFollowers") ? "add_coins" : "count"));
                if (price > coins) {
                    return out.put("response", "0").put("count_coins", coins);
                }
                account.put("count_coins", coins - price);
                return out.put("response", "1").put("count_coins", coins - price);
            case "getMyAds":
                return out.put("photos_relation", account.getJSONArray("photos_relation")).put("count_coins", coins);
            case "setPhotoState":
                return setPhotoState(account, form);
            case "addExtraOrder":
                int extra = Integer.parseInt(form.get("add_coins"));
                if (extra > coins) {
                    return out.put("response", "0");
                }
                account.put("count_coins", coins - extra);
                return out.put("response", "1");
            default:
                if (method.matches("add\\d+Coins")) {
                    return addBoughtCoins(account, method, form.get("json"));
                }
                return null;
        }
    }

    private JSONObject setPhotoState(JSONObject account, Map<String, String> form) throws JSONException {
        int coins = account.getInt("count_coins");
        int add = Integer.parseInt(form.get("add_coins"));
        if (add > coins) {
            return new JSONObject().put("response", "0");
        }
        JSONArray photos = account.getJSONArray("photos_relation");
        JSONObject photo = null;
        for (int i = 0; i < photos.length(); i++) {
            if (photos.getJSONObject(i).getString("photo_id").equals(form.get("photo_id"))) {
                photo = photos.getJSONObject(i);
            }
        }
        if (photo == null) {
            photo = new JSONObject().put("photo_id", form.get("photo_id")).put("count_likes", 0)
                    .put("count_dislikes", 0).put("count_followers", 0).put("count_appeal", 0).put("all_coins", 0);
            photos.put(photo);
        }
        photo.put("is_active", Integer.parseInt(form.get("is_active")));
        photo.put("is_photo", Integer.parseInt(form.get("is_photo")));
        photo.put("photo_path_standart", form.get("photo_path_standart"));
        photo.put("photo_path_low", form.get("photo_path_low"));
        photo.put("all_coins", photo.getInt("all_coins") + add);
        account.put("count_coins", coins - add);
        return new JSONObject().put("response", "1").put("count_coins", coins - add);
    }

    /** A bought pack is credited once per receipt, and only for a purchase whose state says it went through. */
    private JSONObject addBoughtCoins(JSONObject account, String method, String json) throws JSONException {
        JSONObject data = new JSONObject(json).getJSONObject("info").getJSONObject("data");
        if (!"0".equals(data.optString("purchaseState")) || !creditedReceipts.add(data.optString("purchaseToken"))) {
            return new JSONObject().put("response", "0");
        }
        int pack = Integer.parseInt(method.replaceAll("\\D", ""));
        account.put("count_coins", account.getInt("count_coins") + pack);
        return new JSONObject().put("response", "1").put("count_coins", account.getInt("count_coins"));
    }

    private static void copy(JSONObject from, JSONObject to, String... keys) throws JSONException {
        for (String key : keys) {
            to.put(key, from.get(key));
        }
    }
}
