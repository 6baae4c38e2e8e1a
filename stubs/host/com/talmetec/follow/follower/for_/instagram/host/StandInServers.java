// Host program (not app code): starts the stand-in servers and points the app's base URLs at them.
package com.talmetec.follow.follower.for_.instagram.host;

import org.robolectric.shadows.ShadowLooper;

public class StandInServers {

    public static AppServer appServer;
    public static TaskServer taskServer;

    /** Starts the stand-in servers in this process and sets the base-URL system properties. */
    public static synchronized void start() {
        try {
            PhotoNetworkServer photoNetwork = PhotoNetworkServer.start();
            System.setProperty("instagram.private.url", photoNetwork.privateUrl());
            System.setProperty("instagram.public.url", photoNetwork.publicUrl());
            if (appServer == null) {
                appServer = new AppServer(photoNetwork);
                taskServer = new TaskServer(appServer);
                photoNetwork.mount("/app/", appServer);
                photoNetwork.mount("/tasks/", taskServer);
            }
            System.setProperty("digital_ocean.endpoint", photoNetwork.root() + "app/");
            System.setProperty("task_server.url", photoNetwork.root() + "tasks/");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets answers that arrive on worker threads reach the main looper. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }
}
