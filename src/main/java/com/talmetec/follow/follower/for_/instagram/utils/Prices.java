/*
 * Stores and reads employer-side price settings and a referral percentage as ints in the app's
 * default SharedPreferences. Each getter falls back to a fixed default when its key was never
 * written. Setters use apply, so the write reaches disk in the background, while later getters in
 * the same process see the new value at once.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prices {

    private static final String MINIMAL_PRICE_EMPLOYER = "MINIMAL_PRICE_EMPLOYER";
    private static final String REVIEW_PRICE_EMPLOYER = "REVIEW_PRICE_EMPLOYER";
    private static final String THIRD_DAY_PRICE_EMPLOYER = "THIRD_DAY_PRICE_EMPLOYER";
    private static final String GOOD_REVIEW_TOP_EMPLOYER = "GOOD_REVIEW_TOP_EMPLOYER";
    private static final String PROCENT_FOR_REFERAL = "PROCENT_FOR_REFERAL";


    public static Integer getMinimalPrice(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 7 when the key has never been written.
        return sPref.getInt(MINIMAL_PRICE_EMPLOYER, 7);
    }

    public static void setMinimalPrice(Context context, Integer price) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        // price is unboxed for putInt, so passing a null Integer throws NullPointerException here;
        // the same holds for every setter in this class.
        ed.putInt(MINIMAL_PRICE_EMPLOYER, price);
        ed.apply();
    }

    public static Integer getReviewPrice(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 4 when unset, the same default used for the third-day and good-review-top
        // prices.
        return sPref.getInt(REVIEW_PRICE_EMPLOYER, 4);
    }

    public static void setReviewPrice(Context context, Integer price) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(REVIEW_PRICE_EMPLOYER, price);
        ed.apply();
    }

    public static Integer getThirdDayPrice(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sPref.getInt(THIRD_DAY_PRICE_EMPLOYER, 4);
    }

    public static void setThirdDayPrice(Context context, Integer price) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(THIRD_DAY_PRICE_EMPLOYER, price);
        ed.apply();
    }

    public static Integer getGoodReviewTopPrice(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sPref.getInt(GOOD_REVIEW_TOP_EMPLOYER, 4);
    }

    public static void setGoodReviewTopPrice(Context context, Integer price) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(GOOD_REVIEW_TOP_EMPLOYER, price);
        ed.apply();
    }

    public static Integer getPercentForReferal(Context context) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 15 when unset. The value is stored and returned as given, with no range check.
        return sPref.getInt(PROCENT_FOR_REFERAL, 15);
    }

    /**
     * Stores the referral percentage.
     */
    public static void setPercentForReferal(Context context, Integer percent) {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putInt(PROCENT_FOR_REFERAL, percent);
        ed.apply();
    }
}
