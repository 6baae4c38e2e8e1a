package com.caldanor.instaloginparameters;

import com.google.gson.annotations.SerializedName;

// Body of the friendships/create and friendships/destroy calls (Gson: the field names are the JSON keys that get signed).
public class UserUnfollowParameters {

    @SerializedName("_uuid")
    private String uuid;
    @SerializedName("_uid")
    private String uid;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("_csrftoken")
    private String csrftoken;

    /**
     * All four arguments are strings, so the compiler cannot catch a swap. uuid comes before uid,
     * and user_id before the token.
     */
    public UserUnfollowParameters(String uuid, String uid, String userId, String csrftoken) {
        this.uuid = uuid;
        this.uid = uid;
        this.userId = userId;
        this.csrftoken = csrftoken;
    }
}
