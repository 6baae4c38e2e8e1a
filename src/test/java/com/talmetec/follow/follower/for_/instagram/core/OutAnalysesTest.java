package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.OutCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.SlowOutCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.DelAllLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.MutualLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.OutLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.SlowOutLikesManager;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.old_managers.likes.FastOutLikesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Map;

/** What anna does on the posts of the accounts she follows: she likes 2001, 2002, 3001, 5001 and comments on 2001, 3001, 5001. */
@RunWith(RobolectricTestRunner.class)
public class OutAnalysesTest extends AnalysisTestBase {

    /**
     * Only three of anna's five follows have posts she liked or commented on, so exactly those
     * three accounts appear.
     */
    private static void assertPerAccount(Map<String, ArrayList<org.json.JSONObject>> photos, int boris, int clara, int elena) {
        assertEquals(boris, photos.get("102").size());
        assertEquals(clara, photos.get("103").size());
        assertEquals(elena, photos.get("105").size());
        assertEquals(3, photos.size());
    }

    @Test
    public void postsSheLikesAreFoundPerFollowedAccount() throws Exception {
        Recorder recorder = run(new OutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        // Of her likes, 2001 and 2002 are boris's, 3001 clara's and 5001 elena's.
        assertPerAccount(recorder.photos, 2, 1, 1);
    }

    @Test
    public void slowSearchEndsWithTheSameLikes() throws Exception {
        // The slow search must end with the same counts as the fast one.
        Recorder recorder = run(new SlowOutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertPerAccount(recorder.photos, 2, 1, 1);
    }

    @Test
    public void fastOutLikesReadTheLegacyApi() throws Exception {
        Recorder recorder = run(new FastOutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertPerAccount(recorder.photos, 2, 1, 1);
    }

    @Test
    public void fastOutLikesWaitForALateFollowsPage() throws Exception {
        // At 2 per page the follows take three pages. The loop below waits only until the first
        // page has reached the recorder.
        PhotoNetworkServer.start().usersPerPage(2);
        Recorder recorder = new Recorder();
        new FastOutLikesManager().runWithContext(context, recorder, ANNA, 5);
        for (int i = 0; i < 400 && recorder.map.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The main thread is busy for 2 s, so the second page's answer comes after the 1.5 s pause.
        Thread.sleep(2000);
        await(recorder);
        assertTrue(recorder.done);
        assertPerAccount(recorder.photos, 2, 1, 1);
    }

    @Test
    public void fastOutLikesReportAFailedFollowsPage() throws Exception {
        // "/follows" fails the first page. With the default 3 per page, the second page is the one
        // asked for with "cursor=3".
        PhotoNetworkServer.start().failNext("/follows", 1, 500);
        assertTrue(run(new FastOutLikesManager(), context, ANNA, 5).failed);
        PhotoNetworkServer.start().failNext("cursor=3", 1, 500);
        assertTrue(run(new FastOutLikesManager(), context, ANNA, 5).failed);
    }

    @Test
    public void mutualLikesKeepTheSmallerList() throws Exception {
        // The mutual likes show the same three accounts and counts as the one-way likes.
        Recorder recorder = run(new MutualLikesManager(), context, ANNA, 11);
        assertTrue(recorder.done);
        assertPerAccount(recorder.photos, 2, 1, 1);
    }

    @Test
    public void postsSheCommentsOnAreFound() throws Exception {
        // The comment search runs with an Activity. anna comments once on a post of each of the
        // three.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = run(new OutCommentsManager(), activity, ANNA, 5);
        assertTrue(recorder.done);
        assertPerAccount(recorder.photos, 1, 1, 1);
    }

    @Test
    public void clearingLikesLeavesNoneOnFollowedPosts() throws Exception {
        // After the clear, a fresh search must find no liked post among her follows.
        assertTrue(run(new DelAllLikesManager(), context, ANNA, 5).done);
        Recorder recorder = run(new OutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertTrue(recorder.photos.isEmpty());
    }

    @Test
    public void aFailedRequestIsSkippedAndTheSearchEnds() throws Exception {
        // A failed unlike is skipped and the clearing still ends in onSuccess.
        PhotoNetworkServer.start().failNext("/unlike/", 1, 500);
        assertTrue(run(new DelAllLikesManager(), context, ANNA, 5).done);
        // boris follows anna, whose posts take two pages
        PhotoNetworkServer.start().failNext("feed/user/101/?max_id", 1, 500);
        // The sum of 2 is boris's follow count; the failing page is of anna's posts.
        assertTrue(run(new SlowOutLikesManager(), context, "102", 2).done);
        PhotoNetworkServer.start().failNext("feed/user/101/?max_id", 1, 500);
        assertTrue(run(new SlowOutCommentsManager(), context, "102", 2).done);
    }
}
