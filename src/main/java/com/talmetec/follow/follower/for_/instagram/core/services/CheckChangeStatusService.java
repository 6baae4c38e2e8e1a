package com.talmetec.follow.follower.for_.instagram.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmetec.follow.follower.for_.instagram.core.receivers.Alarm;

/**
 * Started when history tracking is switched on: schedules the periodic check (Alarm).
 */
public class CheckChangeStatusService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Alarm().SetAlarm(getApplicationContext());
        // SetAlarm is the service's only job, so it stops at once. START_NOT_STICKY keeps a killed
        // service from being restarted.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
