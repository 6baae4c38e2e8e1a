/*
 * Builds the name-value lists that DigitalOceanApi URL-encodes as POST form bodies. Most bodies
 * start with the session token from AppPreferences.getToken. A few carry the stored user id from
 * getMyId instead of or beside the token, and the two checkServer bodies carry neither. Several
 * public methods just delegate to shared private helpers. Numbers become decimal strings by string
 * concatenation and booleans become 1 or 0. Every builder returns a new ArrayList, or null when
 * anything inside its try block throws.
 */
package com.talmetec.follow.follower.for_.instagram.digital_ocean;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ServerEntityBuilder {

    /**
     * Identifies the user by the stored id from AppPreferences.getMyId rather than by token.
     */
    public static List<NameValuePair> getPhotoTask(Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("user_id", AppPreferences.getMyId(context)));
        } catch (Exception ex) {
            ex.printStackTrace();
            // Discards any pairs added before the failure, so a caller gets either the complete
            // list or null, never a partial one.
            pairs = null;
        }
        return pairs;
    }

    /**
     * Sends the token plus the coin amount as a decimal string; addCoins 50 is sent as
     * add_coins=50.
     */
    public static List<NameValuePair> buyFollowers(Context context, int addCoins) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("add_coins", addCoins + ""));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Reached only through registerUser. device_id and promo_id are passed through unchanged, so
     * their values come entirely from the caller.
     */
    private static List<NameValuePair> getRegisterEntity(Context context, String device_id, String promo_id) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("device_id", device_id));
            pairs.add(new BasicNameValuePair("promo_id", promo_id));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * A token-only body shared by seven public methods, from getMyAds to getMyCounters. Their
     * bodies are identical, so the body alone does not tell the server which action is meant; the
     * method name given to DigitalOceanApi must.
     */
    private static List<NameValuePair> getEntity(Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * The same token with a fixed task=review pair; addCoinsReview is the only method here that
     * uses it.
     */
    private static List<NameValuePair> getEntityReview(Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("task", "review"));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * count is sent as a decimal string with no check on its sign or range.
     */
    public static List<NameValuePair> deleteCoins(Context context, int count) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("count", count + ""));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Needs no Context and reads no preferences, so it can be built without a stored token or user
     * id.
     */
    private static List<NameValuePair> getEntityCheckServer() {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("check_server", "1"));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Adds the given counts as decimal strings and the time zone as given. The pair order is not
     * the parameter order: time_zone comes before media_count, and a fixed version flag of 1 ends
     * the list.
     */
    private static List<NameValuePair> getEntityCheckServer2(int followsCount, int followersCount, int mediaCount, String timeZone) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("check_server", "1"));
            pairs.add(new BasicNameValuePair("follows_count", followsCount + ""));
            pairs.add(new BasicNameValuePair("followers_count", followersCount + ""));
            pairs.add(new BasicNameValuePair("time_zone", timeZone));
            pairs.add(new BasicNameValuePair("media_count", mediaCount + ""));
            pairs.add(new BasicNameValuePair("version_2019", "1"));
        } catch (Exception ex) {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    public static List<NameValuePair> getMyAds(Context context) {
        return getEntity(context);
    }

    public static List<NameValuePair> getMyReferals(Context context) {
        return getEntity(context);
    }

    /**
     * The body is token, device_id and promo_id, in that order.
     */
    public static List<NameValuePair> registerUser(Context context, String device_id, String promo_id) {
        return getRegisterEntity(context, device_id, promo_id);
    }

    public static List<NameValuePair> getMyCoins(Context context) {
        return getEntity(context);
    }

    public static List<NameValuePair> delete1Coin(Context context) {
        return getEntity(context);
    }

    public static List<NameValuePair> clearMyBadgeCounters(Context context) {
        return getEntity(context);
    }

    public static List<NameValuePair> checkServer() {
        return getEntityCheckServer();
    }

    public static List<NameValuePair> checkServer2(int followsCount, int followersCount, int mediaCount, String timeZone) {
        return getEntityCheckServer2(followsCount, followersCount, mediaCount, timeZone);
    }

    public static List<NameValuePair> checkFreeCoins(Context context) {
        return getEntity(context);
    }

    public static List<NameValuePair> addCoinsReview(Context context) {
        return getEntityReview(context);
    }

    public static List<NameValuePair> getMyCounters(Context context) {
        return getEntity(context);
    }

    /**
     * Booleans become 1 or 0. The inverted test on is_photo still maps true to 1 and false to 0,
     * so isActive=true with isPhoto=false gives is_active=1 and is_photo=0. Both paths and photoId
     * are sent unchanged.
     */
    public static List<NameValuePair> setPhotoState(Context context, String photo_path_standart, String photo_path_low, boolean isActive, boolean isPhoto, String photoId, int addCoins) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("photo_path_standart", photo_path_standart));
            pairs.add(new BasicNameValuePair("photo_path_low", photo_path_low));
            pairs.add(new BasicNameValuePair("is_active", (isActive ? 1 : 0) + ""));
            pairs.add(new BasicNameValuePair("photo_id", photoId));
            pairs.add(new BasicNameValuePair("add_coins", addCoins + ""));
            pairs.add(new BasicNameValuePair("is_photo", (!isPhoto? 0 : 1) + ""));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * grade is sent as a decimal string with no range check here.
     */
    public static List<NameValuePair> addGrade(Context context, String photoId, int grade) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("photo_id", photoId));
            pairs.add(new BasicNameValuePair("grade", grade + ""));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Puts photo_id before token, the reverse of most builders here; only the encoded order
     * changes, not the keys.
     */
    public static List<NameValuePair> addFollowers(String photoId, Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("photo_id", photoId));
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Uses the stored user id instead of the token, like getPhotoTask and getExtraOrders.
     */
    public static List<NameValuePair> appeal(String photoId, Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("photo_id", photoId));
            pairs.add(new BasicNameValuePair("user_id", AppPreferences.getMyId(context)));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Sends both token and user id. add_coins arrives already as a String and goes out unchanged,
     * and the body order differs from the parameter order, ending with avatar.
     */
    public static List<NameValuePair> addExtraOrder(String add_coins, String avatar, String video_url, String media_id, String type, Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("user_id", AppPreferences.getMyId(context)));
            pairs.add(new BasicNameValuePair("video_url", video_url));
            pairs.add(new BasicNameValuePair("media_id", media_id));
            pairs.add(new BasicNameValuePair("type", type));
            pairs.add(new BasicNameValuePair("add_coins", add_coins));
            pairs.add(new BasicNameValuePair("avatar", avatar));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * The body holds only the token and the order's _id, exactly what skipExtraOrder builds, so
     * the body alone does not tell the two apart.
     */
    public static List<NameValuePair> performExtraOrder(String id, String type, Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("_id", id));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Builds the same pairs as performExtraOrder.
     */
    public static List<NameValuePair> skipExtraOrder(String id, String type, Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("token", AppPreferences.getToken(context)));
            pairs.add(new BasicNameValuePair("_id", id));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }

    /**
     * Fetching orders needs only the stored user id, not the token.
     */
    public static List<NameValuePair> getExtraOrders(Context context) {
        List<NameValuePair> pairs = null;
        try {
            pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("user_id", AppPreferences.getMyId(context)));
        } catch (
                Exception ex)

        {
            ex.printStackTrace();
            pairs = null;
        }
        return pairs;
    }
}
