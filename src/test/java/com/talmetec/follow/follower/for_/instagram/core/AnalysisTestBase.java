package com.talmetec.follow.follower.for_.instagram.core;

import android.content.Context;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.OnAnalyticListener;
import com.talmetec.follow.follower.for_.instagram.core.heap.InstaConst;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.host.StandInServers;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import dev.niekirk.com.instagram4android.Instagram4Android;

/** Logs the seed's user in as MainActivity does and runs managers as the screens do. */
public abstract class AnalysisTestBase {

    /**
     * Id of anna, the seed user who logs in before every test.
     */
    static final String ANNA = "101";
    Context context;

    @Before
    public void logIn() throws Exception {
        // The servers come up before the login below, which talks to them.
        StandInServers.start();
        // Earlier tests like, unlike and follow, so each test starts again from the seed.
        PhotoNetworkServer.start().reset();
        // The analyses loop over pages of users: pages of 3 split the seed's lists.
        PhotoNetworkServer.start().usersPerPage(3);
        context = RuntimeEnvironment.getApplication();
        // Paid gives the short delay (15 rather than 150), which keeps the paged runs well inside
        // await's limit.
        AppPreferences.setPaidVersion(context, true);
        AppPreferences.setUserName(context, "anna");
        AppPreferences.setPassword(context, "anna-pass");
        // The client is built from the stored name and password. The id and token it gets are then
        // stored the way the app's own login leaves them.
        InstaConst.instagram4Android = Instagram4Android.builder().username(AppPreferences.getUserName(context))
                .password(AppPreferences.getPassword(context)).build();
        InstaConst.instagram4Android.setup();
        InstaConst.instagram4Android.login();
        AppPreferences.setMyId(context, "" + InstaConst.instagram4Android.getUserId());
        AppPreferences.setToken(context, InstaConst.instagram4Android.getAccessToken());
    }

    /** Runs the manager to its onSuccess or onError (or the time limit) and returns what it reported. */
    Recorder run(IAnalyzeManager manager, Context context, String userId, int sum) throws InterruptedException {
        Recorder recorder = new Recorder();
        manager.runWithContext(context, recorder, userId, sum);
        await(recorder);
        return recorder;
    }

    /**
     * Waits up to 400 × 25 ms = 10 s for onSuccess or onError. The main looper is drained each
     * round because callbacks posted to the main thread only run when it is idled.
     */
    static void await(Recorder recorder) throws InterruptedException {
        for (int i = 0; i < 400 && !recorder.done && !recorder.failed; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // Eight more rounds (200 ms) let results posted just after onSuccess or onError still
        // arrive.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    static TreeSet<String> names(Iterable<JSONObject> users) throws Exception {
        TreeSet<String> names = new TreeSet<>();
        for (JSONObject user : users) {
            // An entry either wraps its user under "user" or is the user itself; both shapes yield
            // the username.
            names.add(user.has("user") ? user.getJSONObject("user").getString("username") : user.getString("username"));
        }
        return names;
    }

    /**
     * The step callbacks are synchronized because they may come from worker threads. done and
     * failed are volatile so the polling thread sees them.
     */
    static class Recorder implements OnAnalyticListener {
        volatile boolean done;
        volatile boolean failed;
        final ArrayList<JSONObject> steps = new ArrayList<>();
        final Map<String, JSONObject> map = new HashMap<>();
        final Map<String, ArrayList<JSONObject>> photos = new HashMap<>();

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public synchronized void onStep(ArrayList<JSONObject> result) {
            steps.addAll(result);
        }

        @Override
        public synchronized void onStepJson(ArrayList<JSONObject> user) {
            steps.addAll(user);
        }

        @Override
        public synchronized void onStepMap(Map<String, JSONObject> ids) {
            map.putAll(ids);
        }

        @Override
        public synchronized void onStepPhotos(Map<String, ArrayList<JSONObject>> photos) {
            this.photos.putAll(photos);
        }

        @Override
        public void onProgress(double indexUser, double lengthUser) {
        }

        @Override
        public void onError() {
            failed = true;
        }
    }
}
