/*
 * Posts status-bar notifications of three kinds. A new-publication alert for a followed user opens
 * GalleryActivity, a daily coin bonus alert opens AdvertUserPhotosActivity, and a generic
 * title/message alert opens a URL. The first two are posted only when the push setting is on,
 * while sendParseNotif is not gated. All three post under notification id 1 and then call
 * playSound, which checks the sound setting separately.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.AdvertUserPhotosActivity;

public class NotificationManager {

    public static void sendNotif(Context cntx, Favorite user) {
        if (AppPreferences.Settings.isPush(cntx)) {
            String name = user.getFull_name();
            // Falls back to the username when the full name is null or empty.
            if (name == null || name.isEmpty()) {
                name = user.getUsername();
            }
            String prefix = cntx.getResources().getString(R.string.new_publication);

            android.app.NotificationManager nm = (android.app.NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(cntx, GalleryActivity.class);

            // The id is sent as a String extra, so the receiving activity has to read it with a
            // String getter.
            intent.putExtra("USER_ID", String.valueOf(user.getId()));
            L.d("alarm user.getId() = " + user.getId());
            intent.putExtra("LAUNCH_SINGLE", true);

            // unique request code so that each notification keeps its own extras
            int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);

            // The 0xfffffff mask keeps the low 28 bits of the clock, so the request code is never
            // negative. Two calls in the same millisecond share a code, and without an update flag
            // the second reuses the first PendingIntent and its extras.
            PendingIntent pIntent = PendingIntent.getActivity(cntx, uniqueInt, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx);
            Notification n = builder.setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher_alpha)
                    .setTicker(name).setAutoCancel(true)
                    .setContentTitle(name)
                    .setContentText(prefix)
                    .build();

            n.flags |= Notification.FLAG_AUTO_CANCEL; // clear after click

            // The fixed id 1 means any notification from this class still on screen is replaced
            // rather than stacked.
            nm.notify(1, n);
            playSound(cntx);
        }
    }

    public static void sendNotifAddedCoins(Context cntx) {
        if (AppPreferences.Settings.isPush(cntx)) {
            String name = cntx.getString(R.string.everyday_bonus);
            String prefix = cntx.getString(R.string.added_10_coins);

            android.app.NotificationManager nm = (android.app.NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = new Intent(cntx, AdvertUserPhotosActivity.class);

            L.d("alarm user.getId() = " + prefix);
            // Only this boolean extra is passed; no user id goes with the bonus launch.
            intent.putExtra("ADD_10_COINS_PHOTOS", true);

            // unique request code so that each notification keeps its own extras
            int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);

            PendingIntent pIntent = PendingIntent.getActivity(cntx, uniqueInt, intent, PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx);
            Notification n = builder.setContentIntent(pIntent)
                    .setSmallIcon(R.mipmap.ic_launcher_alpha)
                    .setTicker(name).setAutoCancel(true)
                    .setContentTitle(name)
                    .setContentText(prefix)
                    .build();

            n.flags |= Notification.FLAG_AUTO_CANCEL; // clear after click

            nm.notify(1, n);
            playSound(cntx);
        }
    }

    public static void playSound(Context cntx) {
        if (AppPreferences.Settings.isSound(cntx)) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(cntx, notification);
                // getRingtone can return null. The resulting exception, like any other playback
                // failure, is caught and only printed, and the notification has already been
                // posted by then.
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike the other two senders, this one posts without checking the push setting.
     */
    public static void sendParseNotif(Context cntx, String title, String message, String url) {

        android.app.NotificationManager nm = (android.app.NotificationManager) cntx.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        // Request code 0 with no flags means an existing PendingIntent for an equal intent (same
        // action and URL) is reused. A different URL produces a new one, because the data URI is
        // part of the match.
        PendingIntent pIntent = PendingIntent.getActivity(cntx, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(cntx);
        Notification n = builder.setContentIntent(pIntent)
                .setSmallIcon(R.mipmap.ic_launcher_alpha)
                .setTicker(title).setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(message)
                .build();

        n.flags |= Notification.FLAG_AUTO_CANCEL; // clear after click

        nm.notify(1, n);
        playSound(cntx);
    }
}
