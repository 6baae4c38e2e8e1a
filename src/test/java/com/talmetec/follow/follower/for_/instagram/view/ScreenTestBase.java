package com.talmetec.follow.follower.for_.instagram.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talmetec.follow.follower.for_.instagram.core.heap.InstaConst;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.host.StandInServers;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import dev.niekirk.com.instagram4android.Instagram4Android;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/** Fresh stand-in servers and storage for each test; screens started from their intents. */
public abstract class ScreenTestBase {

    protected static final String ANNA_ID = "101";
    protected Context context;

    @Before
    public void freshState() throws Exception {
        // Servers are started before they are reset, so the first test also gets them running.
        StandInServers.start();
        PhotoNetworkServer.start().reset();
        StandInServers.appServer.reset();
        StandInServers.taskServer.reset();
        // Storage from an earlier test is removed; deleting throws while an instance is still
        // open, so tests close the ones they get.
        Realm.deleteRealm(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        // Clears the session so no test inherits a login from the one before.
        InstaConst.instagram4Android = null;
        context = RuntimeEnvironment.getApplication();
    }

    /** Stores the seed user's session as LoginActivity does after a right login. */
    protected void logInAsAnna() throws Exception {
        logIn("anna", "anna-pass");
    }

    protected void logIn(String name, String password) throws Exception {
        AppPreferences.setUserName(context, name);
        AppPreferences.setPassword(context, password);
        InstaConst.instagram4Android = Instagram4Android.builder().username(name).password(password).build();
        InstaConst.instagram4Android.setup();
        InstaConst.instagram4Android.login();
        // The id and token exist only after login, so they are stored last.
        AppPreferences.setMyId(context, "" + InstaConst.instagram4Android.getUserId());
        AppPreferences.setToken(context, InstaConst.instagram4Android.getAccessToken());
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start, resume and becoming visible before the test
        // touches it.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context, screen));
    }

    /** Lets worker-thread answers reach the main looper for a short while. */
    protected static void settle() {
        // The condition is never true, so this always waits the full 600 ms.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 600);
    }

    /** Idles the main looper until the condition holds or the time (ms) runs out; returns the condition. */
    protected static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            // One last check after time runs out, so a condition met during the final sleep still
            // counts.
            ShadowLooper.idleMainLooper();
            return condition.call();
        } catch (Exception e) {
            // A condition that throws fails the test instead of being taken as false.
            throw new AssertionError(e);
        }
    }

    /** The screen the activity started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        // Taking the intent removes it, so a second call returns the one started after it.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The photo network stand-in's follow edges (from, to). */
    @SuppressWarnings("unchecked")
    protected static List<long[]> follows() throws Exception {
        Field field = PhotoNetworkServer.class.getDeclaredField("follows");
        field.setAccessible(true);
        // Returns the server's own list, not a copy, so adding an edge changes what the server
        // answers.
        return (List<long[]>) field.get(PhotoNetworkServer.start());
    }

    /**
     * The first edge that matches, or null when there is none.
     */
    protected static long[] edge(long from, long to) throws Exception {
        for (long[] edge : follows()) {
            if (edge[0] == from && edge[1] == to) {
                return edge;
            }
        }
        return null;
    }

    protected static boolean followed(long from, long to) throws Exception {
        return edge(from, to) != null;
    }
}
