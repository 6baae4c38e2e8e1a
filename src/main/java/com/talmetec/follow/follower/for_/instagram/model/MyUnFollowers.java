/*
 * Realm object recording an account that stopped following: its numeric id, username, picture
 * address, full name and the unfollow time as a long. Like MyLastFollowers it declares no primary
 * key, so repeated instaId values stay as separate rows. Fields come from the five-argument
 * constructor or the setters.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

public class MyUnFollowers extends RealmObject {
    private long instaId;
    /**
     * Stored as a plain long; its unit is not fixed by anything in this class.
     */
    private long unfollowDate;
    private String username;
    private String profile_picture;
    private String full_name;

    /**
     * Argument order differs from field order: unfollowDate comes last, and because it and instaId
     * are both long, a call that swaps them still compiles.
     */
    public MyUnFollowers(long instaId, String username, String profile_picture, String full_name, long unfollowDate) {
        this.instaId = instaId;
        this.username = username;
        this.profile_picture = profile_picture;
        this.full_name = full_name;
        this.unfollowDate = unfollowDate;
    }

    /**
     * Needed by Realm to create instances; leaves instaId and unfollowDate at 0 and the strings
     * null.
     */
    public MyUnFollowers() {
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

    /**
     * Exposes instaId under the name getId, matching MyLastFollowers.
     */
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

    public long getUnfollowDate() {
        return unfollowDate;
    }

    public void setUnfollowDate(long unfollowDate) {
        this.unfollowDate = unfollowDate;
    }
}
