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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mounted at /app/ on the stand-in server. One account per user of the photo network (the app's token is
 * that network's session, new at each login), made on first sight with the seed's starting coins; each
 * user grades a photo and performs an order once. State lives in memory and {@link #reset()} returns to the seed.
 */
public class AppServer implements HttpHandler {

    private static final String[] COUNTERS = {"likes", "views", "followers"};

    private final PhotoNetworkServer network;
    /** User id → account. */
    private final Map<String, JSONObject> accounts = new HashMap<>();
    private final Set<String> creditedReceipts = new HashSet<>();
    /** User id + " " + the photo graded or followed, or the order performed. */
    private final Set<String> answered = new HashSet<>();
    private JSONObject seed;
    /** Other accounts' promoted photos and the extra orders of all accounts, from the seed on. */
    private JSONArray promoted;
    private JSONArray orders;

    public AppServer(PhotoNetworkServer network) {
        this.network = network;
        reset();
    }

    public synchronized void reset() {
        try {
            seed = new JSONObject(HttpForms.readResource("app_server_seed.json"));
            promoted = seed.getJSONArray("promoted_photos");
            orders = seed.getJSONArray("extra_orders");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accounts.clear();
        creditedReceipts.clear();
        answered.clear();
    }

    /** The user id of a token (a session of the photo network), or null. */
    String userOf(String token) {
        Long user = token == null ? null : network.userOf(token);
        return user == null ? null : "" + user;
    }

    /** The account of a token's user, as the server keeps it (tests read coins from here), or null. */
    public synchronized JSONObject account(String token) throws JSONException {
        String user = userOf(token);
        return user == null ? null : accountOf(user);
    }

    private JSONObject accountOf(String user) throws JSONException {
        JSONObject account = accounts.get(user);
        if (account == null) {
            account = new JSONObject();
            account.put("count_coins", seed.getInt("start_coins"));
            account.put("referals_coins", 0);
            for (String counter : COUNTERS) {
                account.put("seen_" + counter, 0);
            }
            account.put("photos_relation", new JSONArray());
            account.put("free_coins_day", "");
            account.put("review_paid", false);
            accounts.put(user, account);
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
        if (method.equals("getPhotoTask")) {
            JSONObject photo = photoTask(form.get("user_id"));
            return photo == null ? out.put("response", "0") : photo;
        }
        if (method.equals("appeal")) {
            JSONObject photo = promotedPhoto(form.get("photo_id"));
            photo.put("count_appeal", photo.getInt("count_appeal") + 1);
            answered.add(form.get("user_id") + " " + form.get("photo_id"));
            return out.put("response", "1");
        }
        if (method.equals("getExtraOrders")) {
            return extraOrders(form.get("user_id"));
        }
        String user = userOf(form.get("token"));
        if (user == null) {
            return out.put("response", "0");
        }
        JSONObject account = accountOf(user);
        int coins = account.getInt("count_coins");
        switch (method) {
            case "getMyCoins":
            case "getMyCounters":
                return counters(account, out.put("count_coins", coins));
            case "getMyReferalsCoins":
                return out.put("referals_coins", account.getInt("referals_coins"));
            case "clearMyBadgeCounters":
                JSONObject now = counters(account, new JSONObject());
                for (String counter : COUNTERS) {
                    account.put("seen_" + counter, now.getInt("count_all_" + counter));
                }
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
                JSONObject order = new JSONObject().put("_id", "o" + System.nanoTime()).put("type", form.get("type"))
                        .put("user_id", form.get("user_id")).put("video_url", form.get("video_url"))
                        .put("avatar", form.get("avatar")).put("left", extra / seed.getInt("order_price"));
                orders.put(order);
                return out.put("response", "1");
            case "addGrade":
            case "addFollowers":
                JSONObject photo = promotedPhoto(form.get("photo_id"));
                if (!answered.add(user + " " + form.get("photo_id"))) {
                    return out.put("response", "0").put("count_coins", coins);
                }
                String count = method.equals("addFollowers") ? "count_followers"
                        : "1".equals(form.get("grade")) ? "count_likes" : "count_dislikes";
                photo.put(count, photo.getInt(count) + 1);
                if (photo.getInt("count_likes") + photo.getInt("count_dislikes") >= photo.getInt("all_coins") / seed.getInt("grade_price")) {
                    photo.put("is_active", false);
                }
                account.put("count_coins", coins + seed.getInt(method.equals("addFollowers") ? "follow_coins" : "grade_coins"));
                return out.put("response", "1").put("count_coins", account.getInt("count_coins"));
            case "performExtraOrder":
            case "skipExtraOrder":
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject open = orders.getJSONObject(i);
                    if (open.getString("_id").equals(form.get("_id"))) {
                        if (method.equals("skipExtraOrder")) {
                            orders.remove(i);
                            orders.put(open); // a skipped order goes to the end of the queue
                        } else if (open.getInt("left") > 0 && answered.add(user + " " + open.getString("_id"))) {
                            open.put("left", open.getInt("left") - 1);
                            account.put("count_coins", coins + seed.getInt("follow_coins"));
                        }
                        break;
                    }
                }
                return out.put("response", "1").put("count_coins", account.getInt("count_coins"));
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
        photo.put("is_active", "1".equals(form.get("is_active")));
        photo.put("is_photo", "1".equals(form.get("is_photo")));
        photo.put("photo_path_standart", form.get("photo_path_standart"));
        photo.put("photo_path_low", form.get("photo_path_low"));
        photo.put("all_coins", photo.getInt("all_coins") + add);
        account.put("count_coins", coins - add);
        return new JSONObject().put("response", "1").put("count_coins", coins - add);
    }

    /** The active promoted photo of another account, not yet answered by the user, with the fewest grades so far, or null. */
    private JSONObject photoTask(String userId) throws JSONException {
        JSONObject task = null;
        for (JSONObject photo : promotedPhotos()) {
            int grades = photo.getInt("count_likes") + photo.getInt("count_dislikes");
            if (photo.getBoolean("is_active") && !photo.getString("photo_id").endsWith("_" + userId)
                    && !answered.contains(userId + " " + photo.getString("photo_id"))
                    && (task == null || grades < task.getInt("count_likes") + task.getInt("count_dislikes"))) {
                task = photo;
            }
        }
        return task;
    }

    private JSONObject promotedPhoto(String photoId) throws JSONException {
        for (JSONObject photo : promotedPhotos()) {
            if (photo.getString("photo_id").equals(photoId)) {
                return photo;
            }
        }
        throw new IllegalArgumentException("no photo " + photoId);
    }

    private List<JSONObject> promotedPhotos() throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < promoted.length(); i++) {
            all.add(promoted.getJSONObject(i));
        }
        for (JSONObject account : accounts.values()) {
            JSONArray photos = account.getJSONArray("photos_relation");
            for (int i = 0; i < photos.length(); i++) {
                all.add(photos.getJSONObject(i));
            }
        }
        return all;
    }

    /** Orders of other accounts still open and not yet performed by the user: type 2 asks for followers, type 1 for video views. */
    private JSONObject extraOrders(String userId) throws JSONException {
        JSONArray forFollowers = new JSONArray();
        JSONArray forVideoViews = new JSONArray();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if (order.getInt("left") > 0 && !order.getString("user_id").equals(userId)
                    && !answered.contains(userId + " " + order.getString("_id"))) {
                if (order.getString("type").equals("2")) {
                    forFollowers.put(new JSONObject().put("_id", order.get("_id")).put("user_id", order.get("user_id"))
                            .put("avatar", order.get("avatar")));
                } else {
                    forVideoViews.put(new JSONObject().put("_id", order.get("_id")).put("video_url", order.get("video_url")));
                }
            }
        }
        return new JSONObject().put("for_followers", forFollowers).put("for_video_views", forVideoViews);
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

    /**
     * The drawer's counters, from the answers other users gave to the account's promoted photos: likes,
     * views (every grade and follow) and followers; each badge counts those since the last clearMyBadgeCounters.
     */
    private static JSONObject counters(JSONObject account, JSONObject out) throws JSONException {
        int[] all = new int[COUNTERS.length];
        JSONArray photos = account.getJSONArray("photos_relation");
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.getJSONObject(i);
            all[0] += photo.getInt("count_likes");
            all[1] += photo.getInt("count_likes") + photo.getInt("count_dislikes") + photo.getInt("count_followers");
            all[2] += photo.getInt("count_followers");
        }
        for (int i = 0; i < COUNTERS.length; i++) {
            out.put("count_all_" + COUNTERS[i], all[i]);
            out.put("badge_" + COUNTERS[i], all[i] - account.getInt("seen_" + COUNTERS[i]));
        }
        return out;
    }
}
