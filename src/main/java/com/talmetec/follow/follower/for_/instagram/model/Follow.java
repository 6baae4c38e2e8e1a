/*
 * Stores one followed account as a Realm row keyed by id, with the name and picture fields that
 * Favorite fills from the follows JSON.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Follow extends RealmObject {
    /**
     * Primary key, so copyToRealmOrUpdate of a Follow with a known id updates that row.
     */
    @PrimaryKey
    private long id;
    private String username;
    private String full_name;
    private String profile_picture;

    public Follow() {
    }

    public Follow(long id, String username, String profile_picture, String full_name) {
        this.id = id;
        this.username = username;
        this.profile_picture = profile_picture;
        this.full_name = full_name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        this.full_name = full_name;
    }

    /**
     * Equality is by id alone, which the gone and new follow diffs rely on. A follow whose
     * username or picture changed still counts as the same follow.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Follow && ((Follow) obj).getId() == this.getId();
    }
}
