// Stand-in server (test scope) for the photo network: private API (users/items/next_max_id) and legacy API (data/pagination), state from stubs/resources/photo_network_seed.json.
package com.talmetec.follow.follower.for_.instagram.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PhotoNetworkServer {

    static final int USERS_PER_PAGE = 100;
    static final int MEDIA_PER_PAGE = 4;

    private static PhotoNetworkServer instance;

    private final HttpServer server;
    private final String root;
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();
    private final List<long[]> follows = new ArrayList<>();
    private final List<JsonObject> media = new ArrayList<>();
    private final List<JsonObject> news = new ArrayList<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private int limitedComments;
    private int usersPerPage;
    private String failingPath;
    private int failingRequests;
    private int failingCode;

    private PhotoNetworkServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "photo-network");
                thread.setDaemon(true);
                return thread;
            }
        }));
        reset();
        server.start();
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized PhotoNetworkServer start() throws IOException {
        if (instance == null) {
            instance = new PhotoNetworkServer();
        }
        return instance;
    }

    /** Serves another stand-in under a path of this server (the app's own server, the task server). */
    public void mount(String path, final HttpHandler handler) {
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!failed(exchange)) {
                    handler.handle(exchange);
                }
            }
        });
    }

    public String root() {
        return root;
    }

    public String privateUrl() {
        return root + "api/v1/";
    }

    public String publicUrl() {
        return root + "v1/";
    }

    /** Drops every change and session: the state is the seed's again. */
    public synchronized void reset() {
        InputStream in = PhotoNetworkServer.class.getResourceAsStream("/photo_network_seed.json");
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        users.clear();
        follows.clear();
        media.clear();
        news.clear();
        sessions.clear();
        limitedComments = 0;
        failingRequests = 0;
        usersPerPage = USERS_PER_PAGE;
        for (JsonElement user : seed.getAsJsonArray("users")) {
            users.put(user.getAsJsonObject().get("pk").getAsLong(), user.getAsJsonObject());
        }
        for (JsonElement edge : seed.getAsJsonArray("follows")) {
            follows.add(new long[]{edge.getAsJsonArray().get(0).getAsLong(), edge.getAsJsonArray().get(1).getAsLong()});
        }
        for (JsonElement item : seed.getAsJsonArray("media")) {
            JsonObject copy = item.getAsJsonObject().deepCopy();
            JsonArray comments = new JsonArray();
            long time = copy.get("taken_at").getAsLong();
            for (JsonElement comment : copy.getAsJsonArray("comments")) {
                comments.add(comment(comment.getAsJsonArray().get(0).getAsLong(), comment.getAsJsonArray().get(1).getAsString(), ++time));
            }
            copy.add("comments", comments);
            media.add(copy);
        }
        for (JsonElement story : seed.getAsJsonArray("news")) {
            news.add(story.getAsJsonObject());
        }
    }

    /** A new post of the user (id "n_pk"), as if posted now: the network's clients have no upload. */
    public synchronized void addPost(long userPk, String id, long takenAt) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        item.addProperty("user", userPk);
        item.addProperty("taken_at", takenAt);
        item.add("likers", new JsonArray());
        item.add("comments", new JsonArray());
        media.add(item);
    }

    /** Limits the client as the network does: the next requests of comments answer an empty list. */
    public synchronized void limitComments(int requests) {
        limitedComments = requests;
    }

    /**
     * For tests: the next requests whose path contains pathPart fail, as a network or server does: with the
     * HTTP status code, or, when code is 0, with the connection closed and no answer (a network error). Clients
     * retry a dropped connection and each try counts: Integer.MAX_VALUE fails all until the next failNext or reset.
     */
    public synchronized void failNext(String pathPart, int requests, int code) {
        failingPath = pathPart;
        failingRequests = requests;
        failingCode = code;
    }

    private boolean failed(HttpExchange exchange) throws IOException {
        int code;
        synchronized (this) {
            if (failingRequests == 0 || !exchange.getRequestURI().toString().contains(failingPath)) {
                return false;
            }
            failingRequests--;
            code = failingCode;
        }
        if (code > 0) {
            byte[] bytes = "{\"status\":\"fail\",\"message\":\"server error\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        }
        exchange.close();
        return true;
    }

    /** For tests: the users in one page of following/followers (the network's pages are longer than a test's data). */
    public synchronized void usersPerPage(int size) {
        usersPerPage = size;
    }

    /** For tests: a public account with no posts (the network's clients have no sign-up). */
    public synchronized void addUser(long pk, String username) {
        JsonObject user = new JsonObject();
        user.addProperty("pk", pk);
        user.addProperty("username", username);
        user.addProperty("full_name", username);
        user.addProperty("biography", "");
        user.addProperty("is_private", false);
        users.put(pk, user);
    }

    /** The user whose session a token is (the app's other servers know users by it), or null. */
    public synchronized Long userOf(String token) {
        return sessions.get(token);
    }

    private JsonObject comment(long userPk, String text, long createdAt) {
        JsonObject comment = new JsonObject();
        comment.addProperty("user_id", userPk);
        comment.addProperty("text", text);
        comment.addProperty("created_at", createdAt);
        return comment;
    }

    private void answer(HttpExchange exchange) throws IOException {
        if (failed(exchange)) {
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        params.putAll(form(new String(body.toByteArray(), StandardCharsets.UTF_8)));
        boolean post = exchange.getRequestMethod().equals("POST");
        int code = 200;
        JsonObject json;
        synchronized (this) {
            if (path.startsWith("/api/v1/")) {
                String[] parts = path.substring("/api/v1/".length()).split("/");
                if (parts[0].equals("accounts") && post) {
                    json = login(exchange, params);
                } else {
                    Long me = sessions.get(cookie(exchange));
                    json = me == null ? null : privateApi(me, parts, params, post);
                    code = me == null ? 403 : 200;
                }
            } else if (path.startsWith("/v1/")) {
                Long me = sessions.get(params.get("access_token"));
                json = me == null ? null : publicApi(me, path.substring("/v1/".length()).split("/"), params, post);
                code = me == null ? 400 : 200;
            } else {
                json = null;
            }
        }
        if (json == null) {
            code = code == 200 ? 404 : code;
            json = new JsonObject();
            json.addProperty("status", "fail");
            json.addProperty("message", code == 404 ? "not found" : "login_required");
        } else if (json.has("status") && json.get("status").getAsString().equals("fail")) {
            code = 400;
        }
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(HttpExchange exchange, Map<String, String> params) {
        JsonObject json = new JsonObject();
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equals(params.get("username")) && user.has("password")
                    && user.get("password").getAsString().equals(params.get("password"))) {
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.get("pk").getAsLong());
                exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + token + "; Path=/");
                json.addProperty("status", "ok");
                json.add("logged_in_user", shortUser(user.get("pk").getAsLong()));
                return json;
            }
        }
        json.addProperty("status", "fail");
        json.addProperty("message", "The username or password you entered is incorrect.");
        return json;
    }

    private static String cookie(HttpExchange exchange) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        for (String header : headers == null ? new ArrayList<String>() : headers) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith("sessionid=")) {
                    return pair.substring("sessionid=".length());
                }
            }
        }
        return null;
    }

    private JsonObject privateApi(long me, String[] parts, Map<String, String> params, boolean post) {
        JsonObject json = ok();
        String cursor = params.get("max_id") == null || params.get("max_id").isEmpty() ? null : params.get("max_id");
        if (parts[0].equals("users") && parts.length == 3) {
            Long pk = pkOf(parts[1]);
            if (pk == null) {
                return null;
            }
            json.add("user", fullUser(pk));
        } else if ((parts[0].equals("feed") || parts[0].equals("friendships")) && parts.length == 3
                && !users.containsKey(Long.parseLong(parts[parts[0].equals("feed") ? 2 : 1]))) {
            return null;
        } else if (parts[0].equals("feed") && parts.length == 3) {
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject item : mediaOf(Long.parseLong(parts[2]))) {
                items.add(privateItem(me, item));
            }
            int start = 0;
            while (cursor != null && start < items.size()
                    && !items.get(start++).getAsJsonObject().get("id").getAsString().equals(cursor)) {
            }
            JsonArray page = slice(items, start, MEDIA_PER_PAGE);
            json.add("items", page);
            json.addProperty("num_results", page.size());
            json.addProperty("more_available", start + page.size() < items.size());
            if (start + page.size() < items.size()) {
                json.addProperty("next_max_id", page.get(page.size() - 1).getAsJsonObject().get("id").getAsString());
            }
        } else if (parts[0].equals("friendships") && parts.length == 3) {
            List<JsonElement> list = new ArrayList<>();
            for (long pk : edges(Long.parseLong(parts[1]), parts[2].equals("following"))) {
                list.add(shortUser(pk));
            }
            int start = cursor == null ? 0 : Integer.parseInt(cursor);
            json.add("users", slice(list, start, usersPerPage));
            if (start + usersPerPage < list.size()) {
                json.addProperty("next_max_id", "" + (start + usersPerPage));
            }
        } else if (parts[0].equals("media") && parts.length == 3) {
            JsonObject item = media(parts[1]);
            if (item == null) {
                return null;
            }
            JsonArray likers = item.getAsJsonArray("likers");
            if (parts[2].equals("likers")) {
                JsonArray list = new JsonArray();
                for (JsonElement pk : likers) {
                    list.add(shortUser(pk.getAsLong()));
                }
                json.add("users", list);
                json.addProperty("user_count", list.size());
            } else if (parts[2].equals("comments")) {
                json.add("comments", limitedComments > 0 && limitedComments-- > 0 ? new JsonArray() : privateComments(item));
                json.addProperty("comment_count", item.getAsJsonArray("comments").size());
            } else if (post && parts[2].equals("like") && !likers.contains(new JsonPrimitive(me))) {
                likers.add(me);
            } else if (post && parts[2].equals("unlike")) {
                likers.remove(new JsonPrimitive(me));
            } else if (post && parts[2].equals("comment")) {
                JsonObject comment = comment(me, params.get("comment_text"), System.currentTimeMillis() / 1000);
                item.getAsJsonArray("comments").add(comment);
                json.add("comment", privateComment(comment));
            }
        } else if (parts[0].equals("news")) {
            JsonArray stories = new JsonArray();
            for (int i = news.size() - 1; i >= 0; i--) {
                JsonObject story = news.get(i);
                if (story.get("user").getAsLong() == me) {
                    JsonObject user = users.get(story.get("from").getAsLong());
                    JsonObject args = new JsonObject();
                    args.addProperty("text", user.get("username").getAsString() + " " + story.get("text").getAsString());
                    args.addProperty("profile_id", user.get("pk").getAsLong());
                    args.addProperty("profile_image", picture(user.get("pk").getAsLong()));
                    args.addProperty("timestamp", story.get("timestamp").getAsDouble());
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("args", args);
                    stories.add(wrapper);
                }
            }
            json.add("old_stories", stories);
        } else {
            return null;
        }
        return json;
    }

    private JsonObject publicApi(long me, String[] parts, Map<String, String> params, boolean post) {
        JsonObject json = new JsonObject();
        JsonObject meta = new JsonObject();
        meta.addProperty("code", 200);
        json.add("meta", meta);
        String path = String.join("/", parts);
        List<JsonElement> list = new ArrayList<>();
        if (parts[0].equals("users") && parts.length >= 3 && !parts[2].equals("relationship")) {
            long pk = Long.parseLong(parts[1]);
            if (parts[2].equals("media")) {
                for (JsonObject item : mediaOf(pk)) {
                    list.add(publicMedia(me, item));
                }
            } else {
                for (long other : edges(pk, parts[2].equals("follows"))) {
                    list.add(publicUser(other));
                }
            }
            int size = parts[2].equals("media") ? MEDIA_PER_PAGE : usersPerPage;
            int start = params.containsKey("cursor") ? Integer.parseInt(params.get("cursor")) : 0;
            json.add("data", slice(list, start, size));
            JsonObject pagination = new JsonObject();
            if (start + size < list.size()) {
                pagination.addProperty("next_url", publicUrl() + path + "?access_token=" + params.get("access_token")
                        + "&cursor=" + (start + size));
            }
            json.add("pagination", pagination);
        } else if (parts[0].equals("users") && parts.length == 3) {
            long pk = Long.parseLong(parts[1]);
            if (post) {
                long[] edge = edge(me, pk);
                if (edge != null) {
                    follows.remove(edge);
                } else {
                    follows.add(new long[]{me, pk});
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("outgoing_status", edge(me, pk) != null ? "follows" : "none");
            data.addProperty("incoming_status", edge(pk, me) != null ? "followed_by" : "none");
            data.addProperty("target_user_is_private", users.get(pk).get("is_private").getAsBoolean());
            json.add("data", data);
        } else if (parts[0].equals("users") && parts[1].equals("search")) {
            String query = params.get("q") == null ? "" : params.get("q").toLowerCase();
            JsonArray data = new JsonArray();
            for (JsonObject user : users.values()) {
                if (!query.isEmpty() && (user.get("username").getAsString().contains(query)
                        || user.get("full_name").getAsString().toLowerCase().contains(query))) {
                    data.add(publicUser(user.get("pk").getAsLong()));
                }
            }
            json.add("data", data);
        } else if (parts[0].equals("media") && media(parts[1]) != null) {
            JsonObject item = publicMedia(me, media(parts[1]));
            json.add("data", parts.length == 2 ? item : item.getAsJsonObject(parts[2]).get("data"));
        } else {
            return null;
        }
        return json;
    }

    private List<JsonObject> mediaOf(long pk) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : media) {
            if (item.get("user").getAsLong() == pk) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("taken_at").getAsLong(), a.get("taken_at").getAsLong());
            }
        });
        return list;
    }

    private List<Long> edges(long pk, boolean following) {
        List<Long> list = new ArrayList<>();
        for (long[] edge : follows) {
            if (edge[following ? 0 : 1] == pk) {
                list.add(edge[following ? 1 : 0]);
            }
        }
        return list;
    }

    private long[] edge(long from, long to) {
        for (long[] edge : follows) {
            if (edge[0] == from && edge[1] == to) {
                return edge;
            }
        }
        return null;
    }

    private JsonObject media(String id) {
        for (JsonObject item : media) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private Long pkOf(String username) {
        for (JsonObject user : users.values()) {
            if (user.get("username").getAsString().equals(username)) {
                return user.get("pk").getAsLong();
            }
        }
        return null;
    }

    private String picture(long pk) {
        return root + "img/" + pk + ".jpg";
    }

    private JsonObject shortUser(long pk) {
        JsonObject user = new JsonObject();
        user.addProperty("pk", pk);
        user.addProperty("username", users.get(pk).get("username").getAsString());
        user.addProperty("full_name", users.get(pk).get("full_name").getAsString());
        user.addProperty("profile_pic_url", picture(pk));
        user.addProperty("is_private", users.get(pk).get("is_private").getAsBoolean());
        return user;
    }

    private JsonObject fullUser(long pk) {
        JsonObject user = shortUser(pk);
        user.addProperty("biography", users.get(pk).get("biography").getAsString());
        user.addProperty("external_lynx_url", "");
        user.addProperty("follower_count", edges(pk, false).size());
        user.addProperty("following_count", edges(pk, true).size());
        user.addProperty("media_count", mediaOf(pk).size());
        return user;
    }

    private JsonObject publicUser(long pk) {
        JsonObject user = new JsonObject();
        user.addProperty("id", "" + pk);
        user.addProperty("username", users.get(pk).get("username").getAsString());
        user.addProperty("full_name", users.get(pk).get("full_name").getAsString());
        user.addProperty("profile_picture", picture(pk));
        return user;
    }

    private JsonObject privateComment(JsonObject comment) {
        JsonObject copy = comment.deepCopy();
        copy.add("user", shortUser(comment.get("user_id").getAsLong()));
        return copy;
    }

    private JsonArray privateComments(JsonObject item) {
        JsonArray list = new JsonArray();
        for (JsonElement comment : item.getAsJsonArray("comments")) {
            list.add(privateComment(comment.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject privateItem(long me, JsonObject item) {
        JsonObject json = new JsonObject();
        String id = item.get("id").getAsString();
        long taken = item.get("taken_at").getAsLong();
        JsonArray likers = new JsonArray();
        for (JsonElement pk : item.getAsJsonArray("likers")) {
            likers.add(shortUser(pk.getAsLong()));
        }
        json.addProperty("id", id);
        json.addProperty("pk", Long.parseLong(id.split("_")[0]));
        json.addProperty("code", "p" + id.split("_")[0]);
        json.addProperty("taken_at", taken);
        json.addProperty("device_timestamp", taken * 1000);
        json.addProperty("media_type", 1);
        json.addProperty("width", 640);
        json.addProperty("height", 640);
        json.addProperty("like_count", likers.size());
        json.addProperty("has_liked", item.getAsJsonArray("likers").contains(new JsonPrimitive(me)));
        json.add("likers", likers);
        json.addProperty("comment_count", item.getAsJsonArray("comments").size());
        json.add("comments", privateComments(item));
        if (item.has("caption")) {
            JsonObject caption = new JsonObject();
            caption.addProperty("text", item.get("caption").getAsString());
            json.add("caption", caption);
        } else {
            json.add("caption", JsonNull.INSTANCE);
        }
        if (item.has("location")) {
            json.add("location", item.get("location"));
        }
        JsonObject candidate = new JsonObject();
        candidate.addProperty("url", root + "img/" + id + ".jpg");
        candidate.addProperty("width", 640);
        candidate.addProperty("height", 640);
        JsonArray candidates = new JsonArray();
        candidates.add(candidate);
        JsonObject versions = new JsonObject();
        versions.add("candidates", candidates);
        json.add("image_versions2", versions);
        json.add("user", shortUser(item.get("user").getAsLong()));
        return json;
    }

    private JsonObject publicMedia(long me, JsonObject item) {
        JsonObject json = new JsonObject();
        json.addProperty("id", item.get("id").getAsString());
        json.addProperty("created_time", "" + item.get("taken_at").getAsLong());
        json.addProperty("type", "image");
        json.add("user", publicUser(item.get("user").getAsLong()));
        json.addProperty("user_has_liked", item.getAsJsonArray("likers").contains(new JsonPrimitive(me)));
        JsonArray likers = new JsonArray();
        for (JsonElement pk : item.getAsJsonArray("likers")) {
            likers.add(publicUser(pk.getAsLong()));
        }
        json.add("likes", counted(likers));
        JsonArray comments = new JsonArray();
        for (JsonElement element : item.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("text", comment.get("text").getAsString());
            entry.addProperty("created_time", "" + comment.get("created_at").getAsLong());
            entry.add("from", publicUser(comment.get("user_id").getAsLong()));
            comments.add(entry);
        }
        json.add("comments", counted(comments));
        if (item.has("location")) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", item.getAsJsonObject("location").get("lat").getAsDouble());
            location.addProperty("longitude", item.getAsJsonObject("location").get("lng").getAsDouble());
            json.add("location", location);
        } else {
            json.add("location", JsonNull.INSTANCE);
        }
        JsonObject image = new JsonObject();
        image.addProperty("url", root + "img/" + item.get("id").getAsString() + ".jpg");
        JsonObject images = new JsonObject();
        images.add("standard_resolution", image);
        images.add("low_resolution", image);
        images.add("thumbnail", image);
        json.add("images", images);
        return json;
    }

    private static JsonObject counted(JsonArray data) {
        JsonObject json = new JsonObject();
        json.addProperty("count", data.size());
        json.add("data", data);
        return json;
    }

    private static JsonArray slice(List<JsonElement> list, int start, int size) {
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(list.size(), start + size); i++) {
            page.add(list.get(i));
        }
        return page;
    }

    private static JsonObject ok() {
        JsonObject json = new JsonObject();
        json.addProperty("status", "ok");
        return json;
    }

    private static Map<String, String> form(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
