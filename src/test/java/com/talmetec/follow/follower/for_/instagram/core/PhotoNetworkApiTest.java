package com.talmetec.follow.follower.for_.instagram.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.talmetec.follow.follower.for_.instagram.core.heap.InstaConst;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The client's own rules: the gallery's paging, and the login the alarm makes without MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PhotoNetworkApiTest extends AnalysisTestBase {

    @Test
    public void galleryLoadsTheNextPageOnDemand() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<Integer> loaded = new AtomicReference<>();
        final Recorder recorder = new Recorder();
        PhotoHeap.OnLoad onLoad = new PhotoHeap.OnLoad() {
            @Override
            public void onLoadComplete(ArrayList<JSONObject> list) {
                loaded.set(list.size());
                recorder.done = true;
            }

            @Override
            public void onLoadFailure() {
            }
        };
        // The first page holds 4 posts. loadMorePhotos reports the whole list so far, 6, not only
        // the new page.
        PhotoHeap.loadStartPhotos(onLoad, activity, ANNA);
        await(recorder);
        assertEquals(4, (int) loaded.get());
        // done is cleared so that await waits for the second callback.
        recorder.done = false;
        PhotoHeap.loadMorePhotos(onLoad, activity);
        await(recorder);
        assertEquals(6, (int) loaded.get());
    }

    @Test
    public void galleryIsToldWhenAPageFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Recorder recorder = new Recorder();
        PhotoHeap.OnLoad onLoad = new PhotoHeap.OnLoad() {
            @Override
            public void onLoadComplete(ArrayList<JSONObject> list) {
                recorder.done = true;
            }

            @Override
            public void onLoadFailure() {
                recorder.failed = true;
            }
        };
        // First the starting page fails. Then a good start gives loadMorePhotos a next page to ask
        // for, and that page fails as well.
        PhotoNetworkServer.start().failNext("feed/user/", 1, 500);
        PhotoHeap.loadStartPhotos(onLoad, activity, ANNA);
        await(recorder);
        assertTrue(recorder.failed);
        recorder.failed = false;
        PhotoHeap.loadStartPhotos(onLoad, activity, ANNA);
        await(recorder);
        PhotoNetworkServer.start().failNext("feed/user/", 1, 500);
        PhotoHeap.loadMorePhotos(onLoad, activity);
        await(recorder);
        assertTrue(recorder.failed);
    }

    @Test
    public void requestsLogInFromStoredAccountWhenNobodyHas() throws Exception {
        // With no client the request has to log in from the stored name and password.
        InstaConst.instagram4Android = null;
        assertEquals("Anna Berg", userInfo().getJSONObject("user").getString("full_name"));
    }

    @Test
    public void refusedPasswordFailsTheRequest() throws Exception {
        InstaConst.instagram4Android = null;
        // A refused login fails the request and keeps no client.
        AppPreferences.setPassword(context, "wrong");
        assertEquals(null, userInfo());
        assertTrue(InstaConst.instagram4Android == null);
    }

    private JSONObject userInfo() throws Exception {
        final AtomicReference<JSONObject> answer = new AtomicReference<>();
        final Recorder recorder = new Recorder();
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                answer.set(jsonObject);
                recorder.done = true;
            }

            @Override
            public void failure() {
                recorder.done = true;
            }
        }, "anna");
        await(recorder);
        assertTrue(recorder.done);
        return answer.get();
    }
}
