/*
 * Realm object holding one follower's numeric account id, username, picture address and full name.
 * It declares no primary key, so the same instaId can be stored in several rows. The four-argument
 * constructor fills every field; the empty one leaves them at their defaults.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

public class MyLastFollowers extends RealmObject {
    /**
     * Read and written through getId and setId rather than accessors named after the field; it is
     * 0 after the empty constructor.
     */
    private long instaId;
    private String username;
    private String profile_picture;
    private String full_name;

    public MyLastFollowers(long instaId, String username, String profile_picture, String full_name) {
        this.instaId = instaId;
        this.username = username;
        this.profile_picture = profile_picture;
        this.full_name = full_name;
    }

    /**
     * Realm needs this public no-argument constructor to build instances when reading rows.
     */
    public MyLastFollowers() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        this.profile_picture = profile_picture;
    }

    public long getId() {
        return instaId;
    }

    public void setId(long instaId) {
        this.instaId = instaId;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

}
