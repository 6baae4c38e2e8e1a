/*
 * Builds request bodies for BackendlessAdvertApi.requestPostAdvert, each a JSON object holding
 * methodName and a params object, wrapped in a StringEntity. Most builders put the stored token
 * into params; getPhotoTask and appeal send the stored user id instead, and addFollowers sends
 * only the photo id. Every builder catches all exceptions and returns null, so callers must expect
 * a null entity.
 */
package com.talmetec.follow.follower.for_.instagram.backendless;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class EntityBuilderBackendless {

    /**
     * Shared by the builders whose only parameter is the token. For example, getMyAds produces
     * {"methodName":"getMyAds","params":{"token":…}}.
     */
    private static StringEntity getEntity(String methodName, Context context) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            // org.json's put with a null value removes the key, so a missing token sends params as
            // {} rather than a null token.
            params.put("token", AppPreferences.getToken(context));

            manJson.put("methodName", methodName);
            manJson.put("params", params);
            // Logged before the entity is built, so the body shows in the log even if construction
            // fails.
            L.d("entity = " + manJson.toString());
            entity = new StringEntity(manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static StringEntity getMyAds(Context context) {
        return getEntity("getMyAds", context);
    }

    public static StringEntity registerUser(Context context) {
        return getEntity("registerUser", context);
    }

    public static StringEntity getPhotoTask(Context context) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            // Identifies the user by stored id rather than token, unlike setPhotoState and
            // addGrade.
            params.put("user_id", AppPreferences.getMyId(context));

            manJson.put("methodName", "getPhotoTask");
            manJson.put("params", params);
            L.d("entity = " + manJson.toString());
            entity = new StringEntity(manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Sends both image paths, the active and photo flags, and the photo id together. A null path
     * or id is dropped from params by org.json, while the booleans are always present.
     */
    public static StringEntity setPhotoState(Context context, String photo_path_standart, String photo_path_low, boolean isActive, boolean isPhoto, String photoId) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("token", AppPreferences.getToken(context));
            params.put("photo_path_standart", photo_path_standart);
            params.put("photo_path_low", photo_path_low);
            params.put("is_active", isActive);
            params.put("photo_id", photoId);
            params.put("is_photo", isPhoto);

            manJson.put("methodName", "setPhotoState");
            manJson.put("params", params);
            entity = new StringEntity(manJson.toString());
            L.d("entity = " + manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * The grade goes out as a number with no range check here.
     */
    public static StringEntity addGrade(Context context, String photoId, int grade) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("token", AppPreferences.getToken(context));
            params.put("photo_id", photoId);
            params.put("grade", grade);

            manJson.put("methodName", "addGrade");
            manJson.put("params", params);
            entity = new StringEntity(manJson.toString());
            L.d("entity = " + manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Needs no Context, since params carries only the photo id and no user identity.
     */
    public static StringEntity addFollowers(String photoId) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("photo_id", photoId);

            manJson.put("methodName", "addFollowers");
            manJson.put("params", params);
            entity = new StringEntity(manJson.toString());
            L.d("entity = " + manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Sends both the photo id and the stored user id.
     */
    public static StringEntity appeal(String photoId, Context context) {
        StringEntity entity = null;
        try {
            JSONObject manJson = new JSONObject();
            JSONObject params = new JSONObject();

            params.put("photo_id", photoId);
            params.put("user_id", AppPreferences.getMyId(context));

            manJson.put("methodName", "appeal");
            manJson.put("params", params);
            L.d("entity = " + manJson.toString());
            entity = new StringEntity(manJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
