// Stand-in server (not app code): the app-install task server behind UILApplication.getApi().
package com.talmetec.follow.follower.for_.instagram.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Mounted at /tasks/ on the stand-in server. Orders come from the seed; a user reserves an order
 * (readyToPerfom), then reports each step; every step done pays coins into the account that
 * {@link AppServer} keeps for the token's user. startPerfom answers the install time as "date".
 */
public class TaskServer implements HttpHandler {

    private final AppServer accounts;
    private JSONObject seed;
    /** order id + " " + user id → the steps done ("installed": the install time, "review", "top", "third"). */
    private final Map<String, JSONObject> work = new HashMap<>();

    public TaskServer(AppServer accounts) {
        this.accounts = accounts;
        reset();
    }

    public synchronized void reset() {
        try {
            seed = new JSONObject(HttpForms.readResource("task_server_seed.json"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        work.clear();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestURI().getPath().replaceFirst("^/tasks/", "");
        Map<String, String> form = HttpForms.parseForm(HttpForms.readBody(exchange));
        try {
            JSONObject answer = answer(method, form);
            if (answer != null) {
                // icons are addressed as the app does, "http://" + icon, at this server
                String host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
                answer = new JSONObject(answer.toString().replace("{host}", host));
            }
            HttpForms.reply(exchange, answer);
        } catch (JSONException | RuntimeException e) {
            HttpForms.send(exchange, 400, "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        }
    }

    private synchronized JSONObject answer(String method, Map<String, String> form) throws JSONException {
        JSONObject prices = seed.getJSONObject("prices");
        if (method.equals("getPriceConfig")) {
            return prices;
        }
        String token = form.get("token");
        String user = accounts.userOf(token);
        JSONObject out = new JSONObject();
        if (method.equals("getOrdersToPerfom")) {
            JSONArray open = new JSONArray();
            JSONArray orders = seed.getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                if (order.getString("type_os").equals(form.get("type_os")) && hasBudget(order)
                        && !work.containsKey(order.getString("_id") + " " + user)) {
                    open.put(order);
                }
            }
            return out.put("response", open.length() > 0 ? "1" : "2").put("orders", open);
        }
        JSONObject order = order(form.get("order_id"));
        if (order == null || user == null) {
            return out.put("response", "-2");
        }
        String key = order.getString("_id") + " " + user;
        JSONObject steps = work.get(key);
        switch (method) {
            case "readyToPerfom":
                if (steps == null && !hasBudget(order)) {
                    return out.put("response", "-2");
                }
                if (steps == null) {
                    work.put(key, new JSONObject());
                }
                return out.put("response", "1");
            case "startPerfom":
                if (steps == null || steps.has("installed")) {
                    return out.put("response", "2");
                }
                long installed = System.currentTimeMillis();
                steps.put("installed", installed);
                order.put("count_installed", String.valueOf(Integer.parseInt(order.getString("count_installed")) + 1));
                accounts.addCoins(token, Integer.parseInt(order.getString("price_one_install")));
                return out.put("response", "1").put("date", installed);
            case "perfomThirdDay":
                if (steps == null || !steps.has("installed") || steps.has("third")
                        || System.currentTimeMillis() < thirdDay(steps.getLong("installed"))) {
                    return out.put("response", "2");
                }
                return pay(steps, "third", token, prices.getString("THIRD_DAY_PRICE_EMPLOYER_VK"));
            case "perfomReview":
                return pay(steps, "review", token, prices.getString("REVIEW_PRICE_EMPLOYER_VK"));
            case "perfomGoodReviewTop":
                return pay(steps, "top", token, prices.getString("GOOD_REVIEW_TOP_EMPLOYER_VK"));
            case "registerEmployer":
                return out.put("response", "1");
            default:
                return null;
        }
    }

    private JSONObject pay(JSONObject steps, String step, String token, String price) throws JSONException {
        if (steps == null || !steps.has("installed") || steps.has(step)) {
            return new JSONObject().put("response", "2");
        }
        steps.put(step, true);
        accounts.addCoins(token, Integer.parseInt(price));
        return new JSONObject().put("response", "1");
    }

    /** When the third-day step opens, by the app's rule: three days after the install, from the hour 0 of that day. */
    private static long thirdDay(long installed) {
        Calendar day = new GregorianCalendar();
        day.setTimeInMillis(installed);
        day.add(Calendar.DAY_OF_YEAR, 3);
        day.set(Calendar.HOUR_OF_DAY, 0);
        return day.getTimeInMillis();
    }

    private static boolean hasBudget(JSONObject order) throws JSONException {
        return Integer.parseInt(order.getString("count_installed")) < Integer.parseInt(order.getString("max_count_installs"));
    }

    private JSONObject order(String id) throws JSONException {
        JSONArray orders = seed.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("_id").equals(id)) {
                return orders.getJSONObject(i);
            }
        }
        return null;
    }
}
