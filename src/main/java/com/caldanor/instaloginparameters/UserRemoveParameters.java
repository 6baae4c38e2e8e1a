package com.caldanor.instaloginparameters;

import com.google.gson.annotations.SerializedName;

// Body of the friendships/remove_follower call (Gson: the field names are the JSON keys that get signed).
public class UserRemoveParameters {

    @SerializedName("_uuid")
    private String uuid;
    @SerializedName("_uid")
    private String uid;
    /**
     * user_id names the other account. Unlike the session keys _uuid, _uid and _csrftoken, it has
     * no leading underscore.
     */
    @SerializedName("user_id")
    private String userId;
    @SerializedName("_csrftoken")
    private String csrftoken;

    public UserRemoveParameters(String uuid, String uid, String userId, String csrftoken) {
        this.uuid = uuid;
        this.uid = uid;
        this.userId = userId;
        this.csrftoken = csrftoken;
    }
}
