package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsFastManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.date.DateManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.location.LocationManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.InLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.MutualLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.tags.TagsManager;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/** The analyses of an account's posts over the seed (anna has six posts on two pages). */
@RunWith(RobolectricTestRunner.class)
public class MediaAnalysesTest extends AnalysisTestBase {

    @Test
    public void likersAreCountedPerPostOverAllPages() throws Exception {
        // The sum of 6 is anna's post count over two pages. Each liker maps to the posts they
        // liked: four likers, and 102 liked four of the six.
        Recorder recorder = run(new InLikesManager(), context, ANNA, 6);
        assertTrue(recorder.done);
        assertEquals(4, recorder.photos.get("102").size());
        assertEquals(3, recorder.photos.get("103").size());
        assertEquals(3, recorder.photos.get("105").size());
        assertEquals(2, recorder.photos.get("107").size());
        assertEquals(4, recorder.photos.size());
    }

    @Test
    public void commentersOfASinglePageAccountAreFound() throws Exception {
        // Boris's posts fit on one page. His only commenter is anna, on post 2001_102.
        Recorder recorder = run(new InCommentsFastManager(), context, "102", 2);
        assertTrue(recorder.done);
        assertEquals(1, recorder.photos.size());
        assertEquals("2001_102", recorder.photos.get("101").get(0).getString("id"));
    }

    @Test
    public void aFailedCommentsRequestIsSkippedAndAFailedPageIsReported() throws Exception {
        // A failed comments request is skipped and the run still ends in onSuccess. A failed page
        // of posts ends it in onError instead, on a later page for the full search and on the
        // first for the fast one.
        PhotoNetworkServer.start().failNext("/comments/", 1, 500);
        assertTrue(run(new InCommentsManager(), context, ANNA, 6).done);
        PhotoNetworkServer.start().failNext("feed/user/101/?max_id", 1, 500);
        assertTrue(run(new InCommentsManager(), context, ANNA, 6).failed);
        PhotoNetworkServer.start().failNext("feed/user/101/", 1, 500);
        assertTrue(run(new InCommentsFastManager(), context, ANNA, 6).failed);
    }

    @Test
    public void postsAreGroupedByTag() throws Exception {
        // Two of elena's posts share the tag "travel" and no other tag appears.
        Recorder recorder = run(new TagsManager(), context, "105", 2);
        assertTrue(recorder.done);
        assertEquals(1, recorder.photos.size());
        assertEquals(2, recorder.photos.get("travel").size());
    }

    @Test
    public void registrationDateSkipsIdsThatFail() throws Exception {
        DateManager manager = new DateManager();
        // A sum of 0 works here. The date comes only from the ids that answered.
        Recorder recorder = run(manager, context, "107", 0);
        assertTrue(recorder.done);
        assertEquals(1700000000000L, (long) manager.finalDate());
    }

    @Test
    public void aFailedLaterPageOfPostsEndsTheAnalysis() throws Exception {
        // the registration date goes on to the next id; the tags and the places report the error
        PhotoNetworkServer.start().failNext("max_id=", 1, 500);
        assertTrue(run(new DateManager(), context, ANNA, 0).done);
        PhotoNetworkServer.start().failNext("max_id=", 1, 500);
        assertTrue(run(new TagsManager(), context, ANNA, 6).failed);
        PhotoNetworkServer.start().failNext("max_id=", 1, 500);
        assertTrue(run(new LocationManager(), context, ANNA, 6).failed);
    }

    @Test
    public void aSecondMutualRunListsOnlyItsOwnPeople() throws Exception {
        // anna likes a post of felix, who likes elena's posts but none of anna's
        InstagramPrivateApi.setLike(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
            }

            @Override
            public void failure() {
            }
        }, "6001_106");
        // The first run leaves 106 in the shared static result. The run for anna must not list him
        // again.
        run(new MutualLikesManager(), context, "105", 2);
        assertTrue(MutualLikesManager.getResultInLiked().containsKey("106"));
        Recorder recorder = run(new MutualLikesManager(), context, ANNA, 6);
        assertEquals(new TreeSet<>(Arrays.asList("102", "103", "105")), new TreeSet<>(recorder.photos.keySet()));
    }

    @Test
    public void postsOfASinglePageAccountAreGroupedByCity() throws Exception {
        // Elena's single page holds one located post, in Lisbon.
        Recorder recorder = run(new LocationManager(), context, "105", 2);
        assertTrue(recorder.done);
        assertEquals(1, recorder.photos.size());
        assertEquals("5001_105", recorder.photos.get("Lisbon").get(0).getString("id"));
    }

    @Test
    public void postsOnTwoPagesAreCountedOncePerCity() throws Exception {
        Recorder recorder = run(new LocationManager(), context, ANNA, 6);
        // the places are looked up before onSuccess
        assertTrue(recorder.done);
        // 1003 on the first page and 1001 on the last page are in Moscow, 1004 in Saint Petersburg
        assertEquals(2, recorder.photos.get("Moscow").size());
        assertEquals(1, recorder.photos.get("Saint Petersburg").size());
    }
}
