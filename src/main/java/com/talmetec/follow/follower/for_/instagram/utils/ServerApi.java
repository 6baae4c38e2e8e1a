/*
 * Declares Retrofit POST endpoints that send form-encoded fields and return a Call, which the
 * caller executes or enqueues. Five order endpoints send an order id with the user token and
 * return OrdersToPerform. getOrdersToPerfom and registerEmployer send the token with an OS type
 * instead.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import com.talmetec.follow.follower.for_.instagram.model.OrdersToPerform;
import com.talmetec.follow.follower.for_.instagram.model.PricesModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ServerApi {

    @FormUrlEncoded
    @POST("getOrdersToPerfom")
    Call<OrdersToPerform> getOrdersToPerfom(@Field("token") String token, @Field("type_os") String typeOs);

    @FormUrlEncoded
    @POST("readyToPerfom")
    Call<OrdersToPerform> readyToPerfom(@Field("order_id") String orderId, @Field("token") String token);

    @FormUrlEncoded
    @POST("startPerfom")
    Call<OrdersToPerform> startPerfom(@Field("order_id") String orderId, @Field("token") String token);

    @FormUrlEncoded
    @POST("perfomThirdDay")
    Call<OrdersToPerform> perfomThirdDay(@Field("order_id") String orderId, @Field("token") String token);

    @FormUrlEncoded
    @POST("perfomReview")
    Call<OrdersToPerform> perfomReview(@Field("order_id") String orderId, @Field("token") String token);

    /**
     * Sends only the order id, with no token, and returns a PricesModel instead of orders.
     */
    @FormUrlEncoded
    @POST("getPriceConfig")
    Call<PricesModel> getPriceConfig(@Field("order_id") String orderId);

    /**
     * Adds an app field to the token and OS type that getOrdersToPerfom also sends.
     */
    @FormUrlEncoded
    @POST("registerEmployer")
    Call<OrdersToPerform> registerEmployer(@Field("token") String token, @Field("type_os") String typeOs, @Field("app") String app);

    @FormUrlEncoded
    @POST("perfomGoodReviewTop")
    Call<OrdersToPerform> perfomGoodReviewTop(@Field("order_id") String orderId, @Field("token") String token);

}
