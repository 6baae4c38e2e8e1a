package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

/**
 * An account followed for coins, tracked until it is unfollowed.
 */
public class AdvertFollows extends RealmObject {
    /**
     * id is not a primary key, so the same account can be stored twice.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
