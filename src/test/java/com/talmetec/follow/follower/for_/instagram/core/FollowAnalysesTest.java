package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FollowsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.FriendsManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.follows.NonFollowersManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.TreeSet;

/** The follow analyses over the seed: anna follows boris, clara, dmitri, elena, felix; boris, clara, elena, greta follow her. */
@RunWith(RobolectricTestRunner.class)
public class FollowAnalysesTest extends AnalysisTestBase {

    @Test
    public void followsArePagedToTheEnd() throws Exception {
        Recorder recorder = run(new FollowsManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("boris", "clara", "dmitri", "elena", "felix")), names(recorder.map.values()));
    }

    @Test
    public void nonFollowersAreFollowsWhoDoNotFollowBack() throws Exception {
        Recorder recorder = run(new NonFollowersManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("dmitri", "felix")), names(recorder.steps));
    }

    @Test
    public void friendsFollowBothWays() throws Exception {
        Recorder recorder = run(new FriendsManager(), context, ANNA, 5);
        assertTrue(recorder.done);
        assertEquals(new TreeSet<>(Arrays.asList("boris", "clara", "elena")), names(recorder.steps));
    }
}
