package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.RealmObject;

/**
 * Progress of one task's steps, keyed by the order id; date is when the app was first started for it.
 */
public class OrdersCompleted extends RealmObject {
    /**
     * orderId is not marked as a primary key, so nothing here stops two rows for one order.
     */
    private String orderId;
    /**
     * Each step flag starts false and is set on its own. Nothing here ties the flags to an order
     * of steps.
     */
    private boolean likeReviewsCompleted;
    private boolean writeReviewCompleted;
    private boolean searchInstallCompleted;
    private boolean startThirdDayCompleted;
    private boolean start15secCompleted;
    /**
     * date is a Long, not a long, so an unset date reads as null. Check it before any arithmetic.
     */
    private Long date;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public boolean isLikeReviewsCompleted() {
        return likeReviewsCompleted;
    }

    public void setLikeReviewsCompleted(boolean likeReviewsCompleted) {
        this.likeReviewsCompleted = likeReviewsCompleted;
    }

    public boolean isWriteReviewCompleted() {
        return writeReviewCompleted;
    }

    public void setWriteReviewCompleted(boolean writeReviewCompleted) {
        this.writeReviewCompleted = writeReviewCompleted;
    }

    public boolean isSearchInstallCompleted() {
        return searchInstallCompleted;
    }

    public void setSearchInstallCompleted(boolean searchInstallCompleted) {
        this.searchInstallCompleted = searchInstallCompleted;
    }

    public boolean isStartThirdDayCompleted() {
        return startThirdDayCompleted;
    }

    public void setStartThirdDayCompleted(boolean startThirdDayCompleted) {
        this.startThirdDayCompleted = startThirdDayCompleted;
    }

    public boolean isStart15secCompleted() {
        return start15secCompleted;
    }

    public void setStart15secCompleted(boolean start15secCompleted) {
        this.start15secCompleted = start15secCompleted;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }
}
