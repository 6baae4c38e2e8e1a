package com.talmetec.follow.follower.for_.instagram.core.heap;

import android.app.Activity;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.niekirk.com.instagram4android.requests.InstagramUserFeedRequest;
import dev.niekirk.com.instagram4android.requests.payload.InstagramFeedResult;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static, process-wide cache of one user's feed items plus the paging cursor. loadStartPhotos
 * replaces the list; loadMorePhotos appends the next page.
 */
public class PhotoHeap {

    private static OnChangeListener onChangeListener;
    private static ArrayList<JSONObject> photoList;
    private static String userId = null;
    /**
     * Holds next_max_id from the latest page. It is null once no further page exists, which turns
     * loadMorePhotos into a no-op.
     */
    private static String maxId = null;


    public static ArrayList<JSONObject> getPhotoList() {
        return photoList;
    }

    public static void setPhotoList(ArrayList<JSONObject> photoList) {
        PhotoHeap.photoList = photoList;
    }

    public static void setOnChangeListener(OnChangeListener mOnChangeListener) {
        onChangeListener = mOnChangeListener;
    }

    public static void loadStartPhotos(OnLoad onLoad, Activity context, String mUserId) {
        userId = mUserId;
        // A null user id loads nothing and never calls onLoad.
        if (userId != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        L.d("get media result userId = " + userId);
                        final InstagramFeedResult result = InstaConst.instagram4Android.sendRequest(new InstagramUserFeedRequest(
                                Long.parseLong(userId), null, 0L));
                        // The feed result is serialized with Gson and re-parsed with org.json, so
                        // it is read through the "items" and "next_max_id" keys.
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(result);
                        try {
                            final JSONObject jsonObj = new JSONObject(json);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The list is replaced on the UI thread, where every
                                    // addToPhotoList call also runs, so resets and appends cannot
                                    // interleave.
                                    photoList = new ArrayList<>();
                                    addToPhotoList(onLoad, jsonObj);
                                }
                            });
                            L.d("get media result json = " + jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception ec) {
                        ec.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

     private static void addToPhotoList(OnLoad onLoad, JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("next_max_id")) {
                maxId = jsonObject.getString("next_max_id");
            } else {
                maxId = null;
            }
            JSONArray data = jsonObject.getJSONArray("items");
            for (int i = 0; i < data.length(); i++) {
                photoList.add(data.getJSONObject(i));
            }
            // onChangeListener fires here on every page, and loadMorePhotos calls it once more
            // afterwards.
            onLoad.onLoadComplete(photoList);
            if (onChangeListener != null) {
                onChangeListener.onChange();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void loadMorePhotos(final OnLoad onLoad, final Activity context) {
        L.d("maxId = " + maxId);
        // An empty cursor counts as no further page.
        if (maxId != null && !maxId.isEmpty()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        L.d("get media result userId = " + userId);
                        // userId and maxId are read from the static fields when the thread runs,
                        // so a loadStartPhotos call in between changes both.
                        final InstagramFeedResult result = InstaConst.instagram4Android.sendRequest(new InstagramUserFeedRequest(
                                Long.parseLong(userId), maxId, 0L));
                        Gson gson = new GsonBuilder().create();
                        String json = gson.toJson(result);
                        try {
                            final JSONObject jsonObj = new JSONObject(json);
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addToPhotoList(onLoad,jsonObj);
                                    if (onChangeListener != null) {
                                        onChangeListener.onChange();
                                    }
                                }
                            });
                            L.d("get media result json = " + jsonObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLoad.onLoadFailure();
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }

    public interface OnLoad {
        void onLoadComplete(ArrayList<JSONObject> list);
        void onLoadFailure();
    }

    public interface OnChangeListener {
        void onChange();
    }


}
