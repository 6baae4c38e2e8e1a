/*
 * Persists the app's per-device state as typed key-value entries in the default SharedPreferences
 * file of the given Context. The entries cover account identifiers, a password and tokens,
 * timestamps, one-shot flags, coin-pack purchase flags and user settings. Apart from isShowAd,
 * each method is one half of a static getter/setter pair: it looks up the default preferences
 * afresh, then either reads with a fixed fallback value or writes through an Editor, so the class
 * keeps no state of its own. The nested Settings group writes to the same file, so its key strings
 * share one namespace with the outer ones. isShowAd is the one method that combines reads and a
 * write, limiting ads to one per minute for non-paid installs.
 */
package com.talmetec.follow.follower.for_.instagram.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

public class AppPreferences {
    /**
     * Key strings under which each value is stored. Changing one makes previously saved values
     * unreachable, because reads then look up a new entry and fall back to the default. Each key
     * must keep a single value type, since SharedPreferences throws ClassCastException when an
     * entry is read with a getter of a different type.
     */
    private static final String FOLLOWED = "FOLLOWED";
    private static final String USER_NAME = "USER_NAME";
    private static final String MY_ID = "myId";
    private static final String DELAY_DAYS = "DELAY_DAYS";
    private static final String RANDOM_DEVICE_ID = "RANDOM_DEVICE_ID";
    private static final String ALARM_LAST_CHECK = "ALARM_LAST_CHECK";
    private static final String SHOW_MY_PHOTOS = "SHOW_MY_PHOTOS";
    private static final String SHOW_WRAPPING = "SHOW_WRAPPING";
    private static final String ADD_POST = "ADD_POST";
    private static final String BEST = "BEST";
    private static final String IS_SEND_CHECK = "IS_SEND_CHECK";
    private static final String SHOW_BUY_FOLL = "SHOW_BUY_FOLL";
    private static final String REGISTER_TIME = "REGISTER_TIME";
    private static final String PASSWORD = "PASSWORD";
    private static final String TOKEN = "TOKEN";
    private static final String TOKEN_BACKENDLESS = "TOKEN_BACKENDLESS";
    private static final String IS_EUROPEAN = "IS_EUROPEAN";
    private static final String IS_RELOGINED = "IS_RELOGINED";
    private static final String IS_RATE = "IS_RATE";
    private static final String MEDIA_IDS = "MEDIA_IDS";
    private static final String PAID_VERSION = "PAID_VERSION";
    private static final String LAST_SHOW_AD = "LAST_SHOW_AD";
    private static final String IS_CHECKED_TO_GOOGLE = "IS_CHECKED_TO_GOOGLE";

    private static final String LAST_CHECK_TO_GOOGLE = "LAST_CHECK_TO_GOOGLE";

    /**
     * One purchase flag per coin-pack size. Each has its own is/set pair below, and all default to
     * false.
     */
    private static final String BOUGHT_100_COINS = "BOUGHT_100_COINS";
    private static final String BOUGHT_500_COINS = "BOUGHT_500_COINS";
    private static final String BOUGHT_1000_COINS = "BOUGHT_1000_COINS";
    private static final String BOUGHT_5000_COINS = "BOUGHT_5000_COINS";
    private static final String BOUGHT_10000_COINS = "BOUGHT_10000_COINS";
    private static final String BOUGHT_50000_COINS = "BOUGHT_50000_COINS";
    private static final String BOUGHT_100000_COINS = "BOUGHT_100000_COINS";

    /**
     * Returns false until setAddPost has stored a value.
     */
    public static boolean isAddPost(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(ADD_POST, false);
    }

    /**
     * Uses commit rather than apply, so the write reaches disk before the method returns. The
     * boolean success result of commit is discarded and not passed back to the caller.
     */
    public static void setAddPost(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(ADD_POST, isActive);
        ed.commit();
    }

    /**
     * Returns null until setMyId has been called, so callers must handle a missing id.
     */
    public static String getMyId(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(MY_ID,null);

    }

    /**
     * Reads the entry stored under the SHOW_MY_PHOTOS key and defaults to true, so the answer is
     * true on a fresh install.
     */
    public static boolean isShowReviewForCoins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(SHOW_MY_PHOTOS, true);
    }

    /**
     * One-way switch: it can only store false, so once called, isShowReviewForCoins stays false
     * for as long as the stored data exists. apply updates memory at once and writes to disk in
     * the background.
     */
    public static void setShowReviewForCoins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SHOW_MY_PHOTOS, false);
        ed.apply();
    }

    /**
     * Passing null to putString removes the entry, after which getMyId returns null again.
     */
    public static void setMyId(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(MY_ID,id);
        ed.apply();
    }

    /**
     * Returns -1 when no check time has been recorded, which tells "never" apart from a real epoch
     * time. The long is autoboxed, so the result is never null.
     */
    public static Long getLastTimeCheckToGoogle(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        return m.getLong(LAST_CHECK_TO_GOOGLE, -1);
    }

    /**
     * Stores the current wall-clock time in epoch milliseconds rather than a value from the
     * caller, so calling it marks the check as done now.
     */
    public static void setLastTimeCheckToGoogle(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = m.edit();
        ed.putLong(LAST_CHECK_TO_GOOGLE,System.currentTimeMillis());
        ed.apply();
    }

    /**
     * Falls back to 0 when no time has been stored.
     */
    public static Long getRegisterTIme(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        return m.getLong(REGISTER_TIME, 0);
    }

    /**
     * The boxed Long is unboxed for putLong, so passing null throws NullPointerException before
     * anything is written.
     */
    public static void setRegisterTime(Context ctx,Long time){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = m.edit();
        ed.putLong(REGISTER_TIME,time);
        ed.apply();
    }
    /**
     * Returns -1 when unset, which tells "no delay stored" apart from a stored 0.
     */
    public static Integer getDelayDays(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        return m.getInt(DELAY_DAYS, -1);
    }

    /**
     * As with setRegisterTime, a null Integer fails on unboxing before the edit is applied.
     */
    public static void setDelayDays(Context ctx,Integer time){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = m.edit();
        ed.putInt(DELAY_DAYS,time);
        ed.apply();
    }


    /**
     * Returns null until setUserName stores a value.
     */
    public static String getUserName(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(USER_NAME,null);

    }

    /**
     * The parameter holds the user name despite being called id; it is written under USER_NAME.
     */
    public static void setUserName(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(USER_NAME,id);
        ed.apply();
    }

    /**
     * The value is kept as a single String, so any structure inside it is up to the caller.
     * Returns null until setFollowed runs.
     */
    public static String getFollowed(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(FOLLOWED,null);

    }

    public static void setFollowed(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(FOLLOWED,id);
        ed.apply();
    }

    /**
     * Reads the SHOW_WRAPPING entry with a default of false. setIsChecked below writes the same
     * key.
     */
    public static boolean isChecked(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(SHOW_WRAPPING, false);
    }

    /**
     * Stores whatever flag is passed, so unlike the one-way setters in this class it can turn the
     * value back off.
     */
    public static void setIsChecked(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SHOW_WRAPPING, isActive);
        ed.apply();
    }

    /**
     * Returns false until setBest stores true.
     */
    public static boolean isBest(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BEST, false);
    }

    public static void setBest(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BEST, isActive);
        ed.apply();
    }

    /**
     * Returns false until setSendCheck stores a value.
     */
    public static boolean isSendCheck(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(IS_SEND_CHECK, false);
    }

    public static void setSendCheck(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_SEND_CHECK, isActive);
        ed.apply();
    }

    /**
     * Reads SHOW_BUY_FOLL with a default of false. Its setter further down can only turn it on, so
     * once set it stays true.
     */
    public static boolean isShowBuyFollowers(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(SHOW_BUY_FOLL, false);
    }

    /**
     * Paired with isEuropean below, which reads the same key.
     */
    public static void setEuropean(Context ctx, boolean value){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_EUROPEAN, value);
        ed.apply();
    }

    /**
     * Defaults to true, so an install that never called setEuropean is treated as European.
     */
    public static boolean isEuropean(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(IS_EUROPEAN, true);
    }

    public static void setRelogined(Context ctx, boolean value){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_RELOGINED, value);
        ed.apply();
    }

    /**
     * Returns false until setRelogined stores true.
     */
    public static boolean isRelogined(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(IS_RELOGINED, false);
    }

    public static void setIsRate(Context ctx, boolean value){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_RATE, value);
        ed.apply();
    }

    /**
     * Defaults to true before setIsRate has stored anything, so a false result means it was
     * explicitly written.
     */
    public static boolean isRate(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(IS_RATE, true);
    }

    /**
     * Takes no value and always stores true; no method in this class clears SHOW_BUY_FOLL again.
     */
    public static void setShowBuyFollowers(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(SHOW_BUY_FOLL, true);
        ed.apply();
    }

    /**
     * Media ids are kept as one String, so splitting or joining them happens in the caller.
     * Returns null when nothing has been stored yet.
     */
    public static String getMediaIds(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(MEDIA_IDS,null);

    }

    public static void setMediaIds(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(MEDIA_IDS,id);
        ed.apply();
    }

    /**
     * Returns the password exactly as setPassword stored it, or null if none was stored.
     */
    public static String getPassword(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(PASSWORD,null);

    }

    public static void setPassword(Context context, String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(PASSWORD,id);
        ed.apply();
    }

    /**
     * Returns null until setToken stores a value. getBackendlessToken uses a separate key, so the
     * two tokens are set and read independently.
     */
    public static String getToken(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(TOKEN,null);

    }

    public static void setToken(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(TOKEN,id);
        ed.apply();
    }

    public static String getBackendlessToken(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(TOKEN_BACKENDLESS,null);

    }

    /**
     * Writes only TOKEN_BACKENDLESS; the TOKEN entry is left untouched.
     */
    public static void setBackendlessToken(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(TOKEN_BACKENDLESS,id);
        ed.apply();
    }

    /**
     * The last alarm check is kept as a String, not a long like the other timestamps here, so
     * callers format and parse it themselves. Returns null if it was never set.
     */
    public static String getAlarmLastCheck(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(ALARM_LAST_CHECK,null);

    }

    public static void setAlarmLastCheck(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(ALARM_LAST_CHECK,id);
        ed.apply();
    }

    /**
     * Defaults to false. isShowAd reads this flag and returns false for paid installs regardless
     * of timing.
     */
    public static boolean isPaidVersion(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(PAID_VERSION, false);
    }

    /**
     * Written with commit, as in setAddPost, so the paid state is on disk before the method
     * returns; the commit result is ignored.
     */
    public static void setPaidVersion(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(PAID_VERSION, isActive);
        ed.commit();
    }

    /**
     * Returns null until setRandomDeviceId stores an id; this class only stores the id and never
     * generates one.
     */
    public static String getRandomDeviceId(Context context){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        return m.getString(RANDOM_DEVICE_ID,null);

    }

    public static void setRandomDeviceId(Context context,String id){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = m.edit();
        ed.putString(RANDOM_DEVICE_ID,id);
        ed.apply();
    }

    /**
     * Check-and-record: a true result also stamps the current time. Each call that returns true
     * therefore opens a new 60-second window, and a call made only to query the state uses up the
     * slot.
     */
    public static boolean isShowAd(Context ctx) {
        // 60000 ms is one minute. With no stored time, getLastShowAd returns -1, so now is
        // compared against 59999 and passes on any real clock. Example: last shown at 1,000,000
        // ms, now 1,050,000 gives 1,050,000 > 1,060,000, which is false; at 1,060,001 the check is
        // true.
        if(System.currentTimeMillis() > getLastShowAd(ctx) + 60000 && !AppPreferences.isPaidVersion(ctx)){
            // Logged before setLastShowAd runs, so the logged last-shown time is the previous one,
            // not the one about to be stored.
            L.d("isShowAd System.currentTimeMillis() = " + System.currentTimeMillis() + " getLastShowAd(ctx) = " + getLastShowAd(ctx) + " AppPreferences.isPaidVersion(ctx) = " + AppPreferences.isPaidVersion(ctx));
            // apply updates the in-memory value at once, so an immediate second call sees the new
            // time and returns false even before the disk write finishes.
            setLastShowAd(ctx);
            return true;
        } else {
            // Also logged when the ad is refused; no time is stored on this path, so the window is
            // not extended.
            L.d("isShowAd System.currentTimeMillis() = " + System.currentTimeMillis() + " getLastShowAd(ctx) = " + getLastShowAd(ctx) + " AppPreferences.isPaidVersion(ctx) = " + AppPreferences.isPaidVersion(ctx));
            return false;
        }
    }

    /**
     * Private, with isShowAd as its only reader in this class; -1 marks "never shown".
     */
    private static Long getLastShowAd(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);

        return m.getLong(LAST_SHOW_AD, -1);
    }

    /**
     * Public, so other code can also restart the one-minute window without going through isShowAd.
     */
    public static void setLastShowAd(Context ctx){
        SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = m.edit();
        ed.putLong(LAST_SHOW_AD,System.currentTimeMillis());
        ed.apply();
    }

    /**
     * Each isBought…Coins getter returns false until the matching setter stores true. The seven
     * pairs differ only in their key.
     */
    public static boolean isBought100Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_100_COINS, false);
    }

    /**
     * Stores the given flag, so passing false clears a previously recorded purchase of this pack.
     */
    public static void setBought100Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_100_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought500Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_500_COINS, false);
    }

    public static void setBought500Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_500_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought1000Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_1000_COINS, false);
    }

    public static void setBought1000Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_1000_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought5000Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_5000_COINS, false);
    }

    public static void setBought5000Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_5000_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought10000Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_10000_COINS, false);
    }

    public static void setBought10000Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_10000_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought50000Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_50000_COINS, false);
    }

    public static void setBought50000Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_50000_COINS, isActive);
        ed.apply();
    }

    public static boolean isBought100000Coins(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(BOUGHT_100000_COINS, false);
    }

    public static void setBought100000Coins(Context ctx, boolean isActive){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(BOUGHT_100000_COINS, isActive);
        ed.apply();
    }

    /**
     * Defaults to false. Its setter below can only store true, so once set it never reads false
     * again.
     */
    public static boolean isCheckedToGoogle(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        return sPref.getBoolean(IS_CHECKED_TO_GOOGLE, false);
    }

    /**
     * Sets the flag only; the time of the check is stored separately by setLastTimeCheckToGoogle,
     * so callers that need both must call both.
     */
    public static void setCheckedToGoogle(Context ctx){
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor ed = sPref.edit();
        ed.putBoolean(IS_CHECKED_TO_GOOGLE, true);
        ed.apply();
    }

    /**
     * Setting keys and accessors stored in the same default preferences file as the outer class.
     * Four keys are public, so other code can refer to those entries by constant.
     */
    public static class Settings{
        public static final String INTERVAL = "INTERVAL";
        private static final String FOLLOWED_COUNT = "FOLLOWED_COUNT";
        private static final String FOLLOWERS_COUNT = "FOLLOWERS_COUNT";
        private static final String IS_PRIVATE_ACC = "IS_PRIVATE_ACC";
        public static final String IS_PUSH = "IS_PUSH";
        public static final String IS_SOUND = "IS_SOUND";
        private static final String IS_SHOW_EXPLANATION = "IS_SHOW_EXPLANATION";
        /**
         * Same string as the outer USER_NAME key, so both constants address one stored entry.
         */
        private static final String USER_NAME = "USER_NAME";
        public static final String HISTORY_PARSE_ENABLE = "HISTORY_PARSE_ENABLE";
        private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
        private static final String COINS_COUNT = "COINS_COUNT";

        /**
         * Defaults to 5 when no interval has been stored.
         */
        public static Integer getInterval(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getInt(Settings.INTERVAL,5);
        }

        /**
         * Passing null throws NullPointerException on unboxing in putInt.
         */
        public static void setInterval(Context context, Integer value){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putInt(Settings.INTERVAL,value);
            ed.apply();

        }



        /**
         * Defaults to 1 rather than 0 when unset.
         */
        public static Integer getFollowersCount(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getInt(Settings.FOLLOWERS_COUNT,1);
        }

        public static void setFollowersCount(Context context,Integer count){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putInt(Settings.FOLLOWERS_COUNT,count);
            ed.apply();
        }

        /**
         * Also defaults to 1, matching getFollowersCount.
         */
        public static Integer getFollowedCount(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getInt(Settings.FOLLOWED_COUNT,1);
        }

        public static void setFollowedCount(Context context,Integer count){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putInt(Settings.FOLLOWED_COUNT,count);
            ed.apply();
        }

        /**
         * Starts at 0 on a fresh install.
         */
        public static Integer getCoinsCount(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getInt(Settings.COINS_COUNT,0);
        }

        /**
         * Replaces the stored total outright; there is no increment method, so adding coins means
         * reading with getCoinsCount and writing the new sum back. A null count fails on unboxing.
         */
        public static void setCoinsCount(Context context,Integer count){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putInt(Settings.COINS_COUNT,count);
            ed.apply();
        }

        /**
         * Defaults to false until setHistoryParseEnable stores a value.
         */
        public static Boolean isHistoryParseEnable(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(Settings.HISTORY_PARSE_ENABLE,false);
        }

        public static void setHistoryParseEnable(Context context,boolean flag){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(Settings.HISTORY_PARSE_ENABLE,flag);
            ed.apply();
        }

        /**
         * Defaults to false until setisPrivate stores a value.
         */
        public static Boolean isPrivate(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(Settings.IS_PRIVATE_ACC,false);
        }

        public static void setisPrivate(Context context,boolean flag){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(Settings.IS_PRIVATE_ACC,flag);
            ed.apply();
        }

        /**
         * Push defaults to true, so notifications count as enabled until setIsPush stores false.
         */
        public static Boolean isPush(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(Settings.IS_PUSH,true);
        }

        public static void setIsPush(Context context,boolean flag){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(Settings.IS_PUSH,flag);
            ed.apply();
        }

        /**
         * Sound also defaults to true until setIsSound stores false.
         */
        public static Boolean isSound(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(Settings.IS_SOUND,true);
        }

        public static void setIsSound(Context context,boolean flag){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(Settings.IS_SOUND,flag);
            ed.apply();
        }

        /**
         * Returns false until setShownExplanation has run.
         */
        public static Boolean isExplanationShown(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(IS_SHOW_EXPLANATION, false);
        }

        /**
         * Can only store true; this class offers no way to show the explanation again by clearing
         * the flag.
         */
        public static void setShownExplanation(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(IS_SHOW_EXPLANATION, true);
            ed.apply();
        }



        /**
         * Returns false on a fresh install and true only after setFirstLaunch has been called. It
         * therefore reports whether that call has happened, not whether this launch is the first.
         */
        public static Boolean isFirstLaunch(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            return m.getBoolean(Settings.FIRST_LAUNCH,false);
        }

        /**
         * Only stores true, and nothing in this class resets the flag.
         */
        public static void setFirstLaunch(Context context){
            SharedPreferences m= PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor ed = m.edit();
            ed.putBoolean(Settings.FIRST_LAUNCH,true);
            ed.apply();
        }

    }
}
