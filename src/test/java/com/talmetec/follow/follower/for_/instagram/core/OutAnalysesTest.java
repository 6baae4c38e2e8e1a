package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.OutLikesManager;
import com.talmetec.follow.follower.for_.instagram.old_managers.likes.FastOutLikesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** Likes and comments between anna and the accounts she follows, and the follow button. */
@RunWith(RobolectricTestRunner.class)
public class OutAnalysesTest extends AnalysisTestBase {

    @Test
    public void postsSheLikesAreFoundPerFollowedAccount() throws Exception {
        Recorder recorder = run(new OutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(2, recorder.photos.get("102").size());
        assertEquals(1, recorder.photos.get("103").size());
        assertEquals(1, recorder.photos.get("105").size());
        assertEquals(3, recorder.photos.size());
    }

    @Test
    public void fastOutLikesReadTheLegacyApi() throws Exception {
        Recorder recorder = run(new FastOutLikesManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(2, recorder.photos.get("102").size());
        assertEquals(1, recorder.photos.get("103").size());
        assertEquals(1, recorder.photos.get("105").size());
        assertEquals(3, recorder.photos.size());
    }

    @Test
    public void commentersAreCountedPerPost() throws Exception {
        Recorder recorder = run(new InCommentsManager(), context, ANNA, 6);
        assertTrue(recorder.done);
        assertEquals(3, recorder.photos.get("102").size());
        assertEquals(1, recorder.photos.get("103").size());
        assertEquals(1, recorder.photos.get("105").size());
        assertEquals(1, recorder.photos.get("107").size());
    }

    @Test
    public void followButtonTogglesTheRelationship() throws Exception {
        assertEquals("follows", setFollow("107"));
        assertEquals("none", setFollow("107"));
    }

    private String setFollow(String id) throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        final Recorder recorder = new Recorder();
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
