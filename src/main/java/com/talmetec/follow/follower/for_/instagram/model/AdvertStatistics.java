package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

/**
 * One daily snapshot of the user's own follower, like and comment totals; rows are read in
 * insertion order.
 */
public class AdvertStatistics extends RealmObject {
    /**
     * The setters take int, but the fields are Integer. Each getter returns null until its setter
     * runs, so unboxing an unset count throws.
     */
    private Integer followersCount;
    private Integer likesCount;
    private Integer commentsCount;
    private long date;

    public Integer getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public Integer getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public Integer getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
