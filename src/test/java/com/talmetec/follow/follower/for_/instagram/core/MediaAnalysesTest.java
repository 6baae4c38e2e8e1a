package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talmetec.follow.follower.for_.instagram.core.analyze.comments.InCommentsFastManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.date.DateManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.location.LocationManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.likes.InLikesManager;
import com.talmetec.follow.follower.for_.instagram.core.analyze.tags.TagsManager;

import android.location.Address;
import android.location.Geocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The analyses of an account's posts over the seed (anna has six posts on two pages). */
@RunWith(RobolectricTestRunner.class)
public class MediaAnalysesTest extends AnalysisTestBase {

    @Test
    public void likersAreCountedPerPostOverAllPages() throws Exception {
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
        Recorder recorder = run(new InCommentsFastManager(), context, "102", 2);
        assertTrue(recorder.done);
        assertEquals(1, recorder.photos.size());
        assertEquals("2001_102", recorder.photos.get("101").get(0).getString("id"));
    }

    @Test
    public void postsAreGroupedByTag() throws Exception {
        Recorder recorder = run(new TagsManager(), context, "105", 2);
        assertTrue(recorder.done);
        assertEquals(1, recorder.photos.size());
        assertEquals(2, recorder.photos.get("travel").size());
    }

    @Test
    public void registrationDateSkipsIdsThatFail() throws Exception {
        DateManager manager = new DateManager();
        Recorder recorder = run(manager, context, "107", 0);
        assertTrue(recorder.done);
        assertEquals(1700000000000L, (long) manager.finalDate());
    }

    /** The device's geocoder: places near Lisbon are in Lisbon. */
    @Implements(Geocoder.class)
    public static class LisbonGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality(Math.abs(latitude - 38.7) < 0.5 && Math.abs(longitude + 9.1) < 0.5 ? "Lisbon" : null);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = LisbonGeocoder.class)
    public void postsOfASinglePageAccountAreGroupedByCity() throws Exception {
        Recorder recorder = run(new LocationManager(), context, "105", 2);
        assertTrue(recorder.done);
        // the places are looked up on their own worker, after onSuccess
        for (int i = 0; i < 80 && recorder.photos.isEmpty(); i++) {
            Thread.sleep(25);
        }
        assertEquals(1, recorder.photos.size());
        assertEquals("5001_105", recorder.photos.get("Lisbon").get(0).getString("id"));
    }
}
