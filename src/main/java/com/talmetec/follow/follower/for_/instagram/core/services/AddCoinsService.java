/*
 * Runs a started, unbound service whose only work is handing itself to one CoinsReceiver instance
 * each time a start request arrives.
 */
package com.talmetec.follow.follower.for_.instagram.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talmetec.follow.follower.for_.instagram.core.receivers.CoinsReceiver;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

public class AddCoinsService extends Service {
    CoinsReceiver coinsReceiver = new CoinsReceiver();

    @Override
    public void onCreate() {
        L.d("AddCoinsService onCreate");
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.d("AddCoinsService onStartCommand");
        // This runs on every start request, not once, so the same receiver instance can be started
        // several times while the service lives.
        coinsReceiver.start(this);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
