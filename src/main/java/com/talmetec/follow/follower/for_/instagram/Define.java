/*
 * Holds app-wide constants: a log tag and switch, the login URL, in-app product ids, broadcast
 * action names and a notification id. It also holds two delays, and getDelay picks one of them by
 * reading whether the paid version is active.
 */
package com.talmetec.follow.follower.for_.instagram;

import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

public class Define {

    public static final String TAG = "myLogs";
    public static final boolean LOG_ENABLE = false;

    public static final String APP_KEY = "YOUR_PLAY_LICENSE_PUBLIC_KEY";

    public static final String URL_LOGIN_PRIVATE = "https://i.instagram.com/api/v1/accounts/login/";

    public static String PRODUCT_ID_PAID_VERSION = "paid_version";

    public static String PRODUCT_ID_COINS_100 = "coins_100";
    public static String PRODUCT_ID_COINS_500 = "coins_500";
    public static String PRODUCT_ID_COINS_1000 = "coins_1000";
    public static String PRODUCT_ID_COINS_5000 = "coins_5000";
    public static String PRODUCT_ID_COINS_10000 = "coins_10000";
    public static String PRODUCT_ID_COINS_50000 = "coins_50000";
    public static String PRODUCT_ID_COINS_100000 = "coins_100000";

    /**
     * getDelay returns freeDelay (150) for a free install and paidDelay (15) for a paid one, so a
     * paid user waits a tenth as long, in whatever unit callers use.
     */
    public static long freeDelay = 150;
    public static long paidDelay = 15;
    public static String RECEIVE_PUSH = "RECEIVE_PUSH";

    public static final String DATA_UPDATE_RECEIVER = "DATA_UPDATE_RECEIVER";

    public static final int NOTICE_ID = 19;

    /**
     * Reads the preference through the application's static context on every call, so that context
     * must already be set when this runs.
     */
    public static long getDelay() {
        return AppPreferences.isPaidVersion(UILApplication.context) ? paidDelay : freeDelay;
    }
}
