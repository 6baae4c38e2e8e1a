package com.caldanor.instaloginparameters;

import com.google.gson.annotations.SerializedName;

// Body of the signed-in user's profile call (Gson: the field names are the JSON keys that get signed).
public class UserProfileParameters {

    /**
     * The JSON key is the SerializedName, not the field name, so renaming the field leaves the
     * body unchanged.
     */
    @SerializedName("_uuid")
    private String uuid;
    @SerializedName("_uid")
    private String uid;
    @SerializedName("_csrftoken")
    private String csrftoken;

    public UserProfileParameters(String uuid, String uid, String csrftoken) {
        this.uuid = uuid;
        this.uid = uid;
        this.csrftoken = csrftoken;
    }
}
