package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

/**
 * A task taken from the task server, stored until its steps are done.
 */
public class ActiveTasks extends RealmObject {
    /**
     * There are only setters here because Realm stores the fields directly. Renaming or retyping
     * one changes the schema, and the app's configuration then deletes the whole database instead
     * of migrating it.
     */
    private String id;
    private String name;
    private String icon;
    private boolean goodReviewTop;
    private boolean open3Day;
    private String priceOneInstallEmployer;
    private String reviewWish;
    private boolean withReview;
    private String reviewWords;
    private String searchRequest;
    private String bundle;
    /**
     * taskFinished is false on a new object until it is set.
     */
    private boolean taskFinished;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setGoodReviewTop(boolean goodReviewTop) {
        this.goodReviewTop = goodReviewTop;
    }

    public void setOpen3Day(boolean open3Day) {
        this.open3Day = open3Day;
    }

    public void setPriceOneInstallEmployer(String priceOneInstallEmployer) {
        this.priceOneInstallEmployer = priceOneInstallEmployer;
    }

    public void setReviewWish(String reviewWish) {
        this.reviewWish = reviewWish;
    }

    public void setWithReview(boolean withReview) {
        this.withReview = withReview;
    }

    public void setReviewWords(String reviewWords) {
        this.reviewWords = reviewWords;
    }

    public void setSearchRequest(String searchRequest) {
        this.searchRequest = searchRequest;
    }

    public void setBundle(String bundle) {
        this.bundle = bundle;
    }

    public void setTaskFinished(boolean taskFinished) {
        this.taskFinished = taskFinished;
    }
}
