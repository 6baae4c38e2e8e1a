package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talmetec.follow.follower.for_.instagram.core.analyze.IAnalyzeManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.CommonFollowManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.CommonFollowedManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.CommonFriendsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowedByManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FriendsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowedByManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NewFollowesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NonFollowersManager;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicReference;

/** The follow analyses over the seed: anna follows boris, clara, dmitri, elena, felix; boris, clara, elena, greta follow her. */
@RunWith(RobolectricTestRunner.class)
public class FollowAnalysesTest extends AnalysisTestBase {

    @Test
    public void followsArePagedToTheEnd() throws Exception {
        // The sum of 5 is anna's follow count. At 3 users a page the list takes two pages, so all
        // five names prove the last page was read.
        Recorder recorder = run(new FollowsManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("boris", "clara", "dmitri", "elena", "felix")), names(recorder.map.values()));
    }

    @Test
    public void nonFollowersAreFollowsWhoDoNotFollowBack() throws Exception {
        // anna's follows minus her followers: dmitri and felix do not follow back.
        Recorder recorder = run(new NonFollowersManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("dmitri", "felix")), names(recorder.steps));
    }

    @Test
    public void friendsFollowBothWays() throws Exception {
        // Both lists hold boris, clara and elena.
        Recorder recorder = run(new FriendsManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("boris", "clara", "elena")), names(recorder.steps));
    }

    @Test
    public void friendsInCommonWithAnotherAccount() throws Exception {
        // The analyses in common are run with an Activity, as their screens run them. 103 is
        // clara.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = run(new CommonFriendsManager(), activity, "103", 3);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("boris")), names(recorder.steps));
    }

    @Test
    public void aFailedFirstOrLaterPageIsReportedAsAnError() throws Exception {
        // "friendships/" fails the first page and "max_id=" only a later one. At 3 per page, each
        // of anna's lists has a second page.
        for (String failing : new String[] {"friendships/", "max_id="}) {
            for (IAnalyzeManager manager : new IAnalyzeManager[] {new FollowsManager(), new FollowedByManager(),
                    new NewFollowesManager(), new NewFollowedByManager(), new NonFollowersManager(), new FriendsManager()}) {
                // One request matching the fragment gets a 500 answer, re-armed for each manager.
                PhotoNetworkServer.start().failNext(failing, 1, 500);
                assertTrue(manager.getClass().getSimpleName() + " " + failing, run(manager, context, ANNA, 5).failed);
            }
        }
    }

    @Test
    public void aFailedRequestOfTheAnalysesInCommonIsReportedAsAnError() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // my user info, my lists, the other account's lists
        for (String failing : new String[] {"usernameinfo", "friendships/101/", "friendships/103/"}) {
            for (IAnalyzeManager manager : new IAnalyzeManager[] {new CommonFollowManager(), new CommonFollowedManager(),
                    new CommonFriendsManager()}) {
                PhotoNetworkServer.start().failNext(failing, 1, 500);
                assertTrue(manager.getClass().getSimpleName() + " " + failing, run(manager, activity, "103", 3).failed);
            }
        }
    }

    @Test
    public void followsInCommonStoppedBeforeMyCountsStartNoRun() throws Exception {
        // The stop comes right after the start, before any answer. Then 120 × 25 ms = 3 s of
        // draining must bring no onSuccess.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonFollowManager manager = new CommonFollowManager();
        Recorder recorder = new Recorder();
        manager.runWithContext(activity, recorder, "103", 3);
        manager.setStop();
        for (int i = 0; i < 120; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(recorder.done);
    }

    @Test
    public void followButtonFollowsThenUnfollows() throws Exception {
        // The same id twice toggles the follow, so the test ends with the follow state it began
        // with.
        assertEquals("follows", setFollow("107"));
        assertEquals("none", setFollow("107"));
    }

    private String setFollow(String id) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        final Recorder recorder = new Recorder();
        // Both outcomes set done so await returns. On failure the answer stays null and reading it
        // below throws.
        InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                answer.set(jsonObject);
                recorder.done = true;
            }

            @Override
            public void failure() {
                recorder.done = true;
            }
        }, id);
        await(recorder);
        return answer.get().getJSONObject("data").getString("outgoing_status");
    }
}
