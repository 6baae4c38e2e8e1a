package com.talmetec.follow.follower.for_.instagram.model;

/**
 * The task server's answer, filled by Gson: "1" with the orders (and the third-day date), "2"
 * when there is nothing, "-2" when the order can no longer be taken.
 */
public class OrdersToPerform {
    private String response;

    /**
     * orders and date stay null when the answer lacks them, as with "2" or "-2".
     */
    private Orders[] orders;

    private Long date;

    public String getResponse() {
        return response;
    }

    public Orders[] getOrders() {
        return orders;
    }

    public Long getDate() {
        return date;
    }
}
