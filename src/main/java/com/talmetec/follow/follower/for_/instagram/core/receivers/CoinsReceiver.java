/*
 * Schedules and handles a daily reminder. start sets a repeating alarm aimed at this receiver, and
 * each firing holds a partial wake lock while the app's notification helper posts the added-coins
 * notification.
 */
package com.talmetec.follow.follower.for_.instagram.core.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.utils.NotificationManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CoinsReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                "");
        wl.acquire();
        this.context = context;
        UILApplication.context = context;
        checkTask();
        wl.release();
    }

    private void checkTask() {
        L.d("NotificationManager ");
        // This is the app's utility class from utils, not the Android system service of the same
        // name.
        NotificationManager.sendNotifAddedCoins(context);
    }

    public void start(Context context) {

        this.context = context;
        Calendar cur_cal = new GregorianCalendar();
        cur_cal.setTimeInMillis(System.currentTimeMillis());

        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_YEAR, cur_cal.get(Calendar.DAY_OF_YEAR));
        cal.set(Calendar.HOUR_OF_DAY, 17);
        cal.set(Calendar.MINUTE, 30);
        cal.set(Calendar.SECOND, cur_cal.get(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cur_cal.get(Calendar.MILLISECOND));
        cal.set(Calendar.DATE, cur_cal.get(Calendar.DATE));
        cal.set(Calendar.MONTH, cur_cal.get(Calendar.MONTH));
        cal.set(Calendar.YEAR, cur_cal.get(Calendar.YEAR));

        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, CoinsReceiver.class);
        // Alarm.setAlarmGetCoins also uses request code 1568, but its intent names Alarm, so this
        // pending intent stays separate from it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1568, i, PendingIntent.FLAG_IMMUTABLE);
        // cal holds today's date and current seconds at 17:30, and adding INTERVAL_DAY makes the
        // first firing tomorrow at 17:30, then daily.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, pi);
    }


}
