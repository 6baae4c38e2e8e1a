package com.talmetec.follow.follower.for_.instagram.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.PauseRunnable;
import com.talmetec.follow.follower.for_.instagram.view.activity.ClearOutLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.InCommentsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.InLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.LocationActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.MutualLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.OutCommentsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.OutLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.SettingsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.TagsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.OutLikesAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The analyses of one account (jobs 10-13): started from the profile or settings, filled from the photo network. */
@RunWith(RobolectricTestRunner.class)
public class AccountAnalysesScreensTest extends ScreenTestBase {

    /**
     * Each test logs in and sets the paid flag before any screen is created.
     */
    @Before
    public void anna() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
    }

    private UserActivity profile(String id, String name) {
        // UserActivity reads the profile from these two extras.
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra("USER_ID", id);
        intent.putExtra("USER_NAME", name);
        return start(UserActivity.class, intent);
    }

    /** Taps a row of the profile, then a button of the dialog it opens. */
    private static void tap(Activity screen, int row, int button) {
        // Relies on the row click showing its dialog at once; otherwise getLatestDialog would
        // return an older dialog.
        screen.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Picks an item of the mode chooser the profile opened and returns the screen it starts. */
    private static Intent choose(Activity screen, int item) {
        // The position picks the scan mode; the started intent is then taken from the profile.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, item, 0);
        return nextStarted(screen);
    }

    /** Waits until the screen hides its progress strip, and returns its list. */
    private static ListView finished(final Activity screen) {
        // Fails if the progress strip is still visible after 8000 ms.
        assertTrue("analysis finished", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.findViewById(R.id.progrFragRl).getVisibility() == View.GONE;
            }
        }, 8000));
        return (ListView) screen.findViewById(R.id.fragmentFollowLV);
    }

    /**
     * Rows are matched on the adapter key, such as an account id, a tag or a city. A missing key
     * fails the test and names the key.
     */
    private static int row(ListView list, String key) {
        OutLikesAdapter adapter = (OutLikesAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getKey().equals(key)) {
                return i;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static String count(ListView list, int position) {
        // Builds a fresh row view, so the count comes from the adapter's data and not from what
        // happens to be on screen.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(R.id.photoCountTV)).getText().toString();
    }

    /** Taps a row and returns the number of photos the gallery it opens shows. */
    private static int galleryOf(Activity screen, ListView list, int position) {
        // Opening a gallery fills PhotoHeap, so the size returned is that of the last gallery
        // opened.
        list.performItemClick(null, position, 0);
        Intent gallery = nextStarted(screen);
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        return PhotoHeap.getPhotoList().size();
    }

    @Test
    public void likersOfHerPostsAreListedWithTheirPhotos() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.likesLL, R.id.inLikesBtn);
        InLikesActivity screen = start(InLikesActivity.class, nextStarted(user));
        ListView list = finished(screen);
        assertEquals("100%", ((TextView) screen.findViewById(R.id.progrFragTV)).getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        int boris = row(list, "102");
        // Account 102 liked four of the posts, and its gallery shows the same four photos.
        assertEquals("4", count(list, boris));
        assertEquals(4, galleryOf(screen, list, boris));
    }

    @Test
    public void commentersOfHerPostsAreListedByTheFastScan() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.commentsLL, R.id.inCommentsBtn);
        // Item 0 of the chooser is the fast scan; item 1 is the slow scan.
        InCommentsActivity screen = start(InCommentsActivity.class, choose(user, 0));
        ListView list = finished(screen);
        int boris = row(list, "102");
        assertEquals("3", count(list, boris));
        assertEquals(3, galleryOf(screen, list, boris));
    }

    @Test
    public void postsAreListedByTag() throws Exception {
        UserActivity user = profile("105", "elena");
        user.findViewById(R.id.tagsLL).performClick();
        TagsActivity screen = start(TagsActivity.class, nextStarted(user));
        ListView list = finished(screen);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(2, galleryOf(screen, list, row(list, "travel")));
    }

    @Test
    public void clearingAllLikesEndsWithTheFinishedText() throws Exception {
        SettingsActivity settings = start(SettingsActivity.class);
        settings.findViewById(R.id.clearLikesBtn).performClick();
        // The confirmation dialog only appears after the main looper has run.
        ShadowLooper.idleMainLooper();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted(settings);
        assertNotNull(intent);
        ClearOutLikesActivity screen = start(ClearOutLikesActivity.class, intent);
        finished(screen);
        assertEquals(screen.getString(R.string.del_all_likes_finished),
                ((TextView) screen.findViewById(R.id.emptyTitleTV)).getText().toString());
    }

    @Test
    public void theSlowSearchOfHerLikesIsPickedFromTheChooser() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.likesLL, R.id.outLikesBtn);
        // The second choice starts the screen with flag 1.
        Intent intent = choose(user, 1);
        assertEquals(1, intent.getIntExtra("flag", -1));
        OutLikesActivity screen = start(OutLikesActivity.class, intent);
        ListView list = finished(screen);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(2, galleryOf(screen, list, row(list, "102")));
    }

    @Test
    public void aMutualRowOffersBothLikesAndTheProfile() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.likesLL, R.id.mutualLikesBtn);
        MutualLikesActivity screen = start(MutualLikesActivity.class, nextStarted(user));
        ListView list = finished(screen);
        assertEquals(3, list.getAdapter().getCount());
        int boris = row(list, "102");
        // Each of the row's dialog buttons replaces the PhotoHeap contents: 2 photos for her likes
        // on its posts, then 4 for its likes on hers.
        list.performItemClick(null, boris, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.outLikesmBtn).performClick();
        assertEquals(GalleryActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertEquals(2, PhotoHeap.getPhotoList().size());
        list.performItemClick(null, boris, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.inLikesmBtn).performClick();
        nextStarted(screen);
        assertEquals(4, PhotoHeap.getPhotoList().size());
        list.performItemClick(null, boris, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.profileBtn).performClick();
        Intent profile = nextStarted(screen);
        assertEquals("102", profile.getStringExtra("USER_ID"));
        assertEquals("boris", profile.getStringExtra("USER_NAME"));
    }

    @Test
    public void theSlowScanOfCommentersEnds() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.commentsLL, R.id.inCommentsBtn);
        InCommentsActivity screen = start(InCommentsActivity.class, choose(user, 1));
        ListView list = finished(screen);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("3", count(list, row(list, "102")));
    }

    @Test
    public void aLimitedCommentsScanWaitsOutTheCountdownAndGoesOn() throws Exception {
        // With the comment requests limited on the network side, the scan pauses behind a
        // countdown dialog before going on.
        PhotoNetworkServer.start().limitComments(1);
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.commentsLL, R.id.inCommentsBtn);
        InCommentsActivity screen = start(InCommentsActivity.class, choose(user, 1));
        // the countdown ticks on a java.util.Timer (real time); the resume is posted on the main looper
        assertTrue("countdown shown", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView time = ShadowDialog.getLatestDialog().findViewById(R.id.timeToUnbanTV);
                // Accepts only the first few ticks, so the dialog is checked before much real time
                // has passed.
                return time != null && time.getText().toString().matches("05:0[1-4]");
            }
        }, 4000));
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progrFragRl).getVisibility());
        // One second before the pause ends, the dialog must still be showing. The last second then
        // closes it.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PauseRunnable.BAN_SLEEP_TIME - 1000));
        assertTrue("paused until 305 s", countdown.isShowing());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(countdown.isShowing());
        ShadowLooper.idleMainLooper();
        TextView time = countdown.findViewById(R.id.timeToUnbanTV);
        // The text is read right after the dialog closes and compared once the scan has ended,
        // which proves the timer stopped.
        String stopped = time.getText().toString();
        ListView list = finished(screen);
        assertEquals("the countdown stops with its dialog", stopped, time.getText().toString());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("3", count(list, row(list, "102")));
    }

    @Test
    public void theSlowSearchOfHerCommentsIsTheThirdChoice() throws Exception {
        UserActivity user = profile(ANNA_ID, "anna");
        tap(user, R.id.commentsLL, R.id.outCommentsBtn);
        OutCommentsActivity screen = start(OutCommentsActivity.class, choose(user, 2));
        ListView list = finished(screen);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(1, galleryOf(screen, list, row(list, "103")));
    }

    @Test
    public void anAccountWithoutTagsShowsTheEmptyList() throws Exception {
        UserActivity user = profile("106", "felix");
        user.findViewById(R.id.tagsLL).performClick();
        TagsActivity screen = start(TagsActivity.class, nextStarted(user));
        ListView list = finished(screen);
        // An empty adapter shows the empty view in place of the list.
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyLL).getVisibility());
    }

    @Test
    public void postsAreListedByCity() throws Exception {
        UserActivity user = profile("105", "elena");
        user.findViewById(R.id.locationsLL).performClick();
        LocationActivity screen = start(LocationActivity.class, nextStarted(user));
        final ListView list = finished(screen);
        // each place found is posted to the list on the main looper; the scan ends after the lookups
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() > 0;
            }
        }, 2000);
        assertEquals(1, galleryOf(screen, list, row(list, "Lisbon")));
    }
}
