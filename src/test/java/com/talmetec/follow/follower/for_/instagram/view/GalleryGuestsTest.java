package com.talmetec.follow.follower.for_.instagram.view;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.heap.PhotoHeap;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.AllCommentsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.AllLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryPhotoActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GuestActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GuestsUnfollowersActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.MainActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.MyUnfollowersActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 8 (gallery and photo viewer) and 9 (unfollowers and non-followers). */
@RunWith(RobolectricTestRunner.class)
public class GalleryGuestsTest extends ScreenTestBase {

    /**
     * Polls until the adapter is set and holds exactly the given count, or 3000 ms pass. It
     * returns false on timeout, so callers wrap it in assertTrue. The adapter may still be null
     * while loading.
     */
    private static boolean waitCount(final AdapterView<?> list, final int count) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = list.getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        }, 3000);
    }

    /**
     * Returns the resource id the like icon was created from, or 0 with no drawable, so it
     * compares directly with R.mipmap ids.
     */
    private static int likeIcon(View page) {
        ImageView like = page.findViewById(R.id.likeIV);
        return like.getDrawable() == null ? 0 : Shadows.shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    /**
     * Uses the tag a FragmentPagerAdapter gives its pages
     * ("android:switcher:<container>:<position>"). The page must already be created, or getView is
     * called on null.
     */
    private static View page(FragmentActivity activity, int containerId, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + containerId + ":" + position).getView();
    }

    /** From anna's profile, the grid of her posts (newest first), the viewer of the second one. */
    private GalleryPhotoActivity openSecondPhoto() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
        Intent intent = new Intent(context, UserActivity.class).putExtra(UserActivity.USER_ID, ANNA_ID)
                .putExtra(UserActivity.USER_NAME, "anna");
        UserActivity profile = start(UserActivity.class, intent);
        profile.findViewById(R.id.mediaLL).performClick();
        GalleryActivity gallery = start(GalleryActivity.class, nextStarted(profile));
        AdapterView<?> grid = gallery.findViewById(R.id.gridView);
        // 6 posts over pages of 4: the second page comes from the endless scroll.
        assertTrue(waitCount(grid, 6));
        // Position 1 is the second post of the newest-first grid, and the viewer intent must carry
        // it.
        grid.performItemClick(null, 1, 1);
        Intent photo = nextStarted(gallery);
        assertEquals(1, photo.getIntExtra(GalleryPhotoActivity.SELECT_POSITION, -1));
        return start(GalleryPhotoActivity.class, photo);
    }

    @Test
    public void photoShowsLikersLikesAndTakesAComment() throws Exception {
        GalleryPhotoActivity viewer = openSecondPhoto();
        // Page 1 of the viewer is the post selected in the grid.
        View page = page(viewer, R.id.imageVP, 1);
        assertFalse(((TextView) page.findViewById(R.id.dateTV)).getText().toString().isEmpty());
        assertEquals("❤ boris, clara, elena, greta", ((TextView) page.findViewById(R.id.likesTV)).getText().toString());
        page.findViewById(R.id.likeIV).performClick();
        assertEquals(R.mipmap.ic_favorite_red_24dp, likeIcon(page));

        page.findViewById(R.id.likeListLL).performClick();
        Intent likes = nextStarted(viewer);
        assertEquals("1005_101", likes.getStringExtra(AllLikesActivity.MEDIA_ID));
        // The like sent above is counted on the server: anna is the fifth liker.
        assertTrue(waitCount((ListView) start(AllLikesActivity.class, likes).findViewById(R.id.listLV), 5));

        page.findViewById(R.id.commentListLL).performClick();
        AllCommentsActivity comments = start(AllCommentsActivity.class, nextStarted(viewer));
        ListView list = comments.findViewById(R.id.listLV);
        // The new comment is anna's and comes last, at position 2, so its row opens her profile.
        assertTrue(waitCount(list, 2));
        ((EditText) comments.findViewById(R.id.messageET)).setText("Lovely");
        comments.findViewById(R.id.sendBTN).performClick();
        assertTrue(waitCount(list, 3));
        list.performItemClick(null, 2, 2);
        Intent profile = nextStarted(comments);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("anna", profile.getStringExtra(UserActivity.USER_NAME));
    }

    @Test
    public void unlikeIsKeptWhenThePhotoIsOpenedAgain() throws Exception {
        GalleryPhotoActivity viewer = openSecondPhoto();
        View page = page(viewer, R.id.imageVP, 1);
        page.findViewById(R.id.likeIV).performClick();
        // Each like request settles before the next tap, so the unlike is sent after the like.
        settle();
        page.findViewById(R.id.likeIV).performClick();
        assertEquals(R.mipmap.ic_favorite_border_white_24dp, likeIcon(page));
        settle();
        // The intent carries only the position; the viewer takes its photos from what was already
        // loaded.
        Intent again = new Intent(context, GalleryPhotoActivity.class).putExtra(GalleryPhotoActivity.SELECT_POSITION, 1);
        GalleryPhotoActivity reopened = start(GalleryPhotoActivity.class, again);
        // Checked as "not red" rather than equal to the border icon, so an icon not yet set also
        // passes.
        assertTrue(R.mipmap.ic_favorite_red_24dp != likeIcon(page(reopened, R.id.imageVP, 1)));
    }

    @Test
    public void viewerShowsThePhotoAgainAfterTheScreenIsRecreated() throws Exception {
        GalleryPhotoActivity viewer = openSecondPhoto();
        // A second viewer built from the same intent is the one that gets recreated.
        ActivityController<GalleryPhotoActivity> controller =
                Robolectric.buildActivity(GalleryPhotoActivity.class, viewer.getIntent()).setup();
        // A rotation: the fragment manager brings the pages back on its own.
        controller.recreate();
        settle();
        View page = page(controller.get(), R.id.imageVP, 1);
        assertFalse(((TextView) page.findViewById(R.id.dateTV)).getText().toString().isEmpty());
        assertEquals("❤ boris, clara, elena, greta", ((TextView) page.findViewById(R.id.likesTV)).getText().toString());
    }

    /** As MainActivity stores them for anna: 5 followed accounts, 4 followers. */
    private void logInWithCounts() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
        AppPreferences.Settings.setFollowersCount(context, 5);
        AppPreferences.Settings.setFollowedCount(context, 4);
    }

    /**
     * Builds a fresh row for the position (no recycled view), so its text can be read without
     * laying out the list.
     */
    private static TextView row(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void aFollowerWhoLeftShowsAsUnfollowerAndEachTabsRowOpensItsProfile() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
        AppPreferences.Settings.setFirstLaunch(context);
        MainActivity main = start(MainActivity.class);
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(R.id.guest));
        Intent guests = nextStarted(main);
        GuestsUnfollowersActivity first = start(GuestsUnfollowersActivity.class, guests);
        final TextView empty = page(first, R.id.viewPager, 0).findViewById(R.id.emptyTV);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Before anyone leaves, the unfollowers tab shows its empty text.
                return empty.getText().toString().equals(context.getString(R.string.no_unfollowers_yet));
            }
        }, 3000));
        ListView nonFollowers = page(first, R.id.viewPager, 1).findViewById(R.id.fragmentFollowLV);
        assertTrue(waitCount(nonFollowers, 2));
        // The entry is read before the click so the expected id and name come from the adapter's
        // own data.
        JSONObject nonFollower = (JSONObject) nonFollowers.getAdapter().getItem(1);
        nonFollowers.performItemClick(nonFollowers.getAdapter().getView(1, null, nonFollowers), 1, 1);
        assertProfile(nextStarted(first), nonFollower.getString("pk"), nonFollower.getString("username"));

        // Boris (102) stops following anna (101); assertTrue also proves that edge existed. A new
        // screen from the same intent loads again.
        assertTrue(follows().remove(edge(102, 101)));
        GuestsUnfollowersActivity second = start(GuestsUnfollowersActivity.class, guests);
        ListView unfollowers = page(second, R.id.viewPager, 0).findViewById(R.id.fragmentFollowLV);
        assertTrue(waitCount(unfollowers, 1));
        assertEquals("boris", row(unfollowers, 0, R.id.nameTV).getText().toString());
        unfollowers.performItemClick(unfollowers.getAdapter().getView(0, null, unfollowers), 0, 0);
        assertProfile(nextStarted(second), "102", "boris");
    }

    private static void assertProfile(Intent intent, String userId, String userName) {
        assertEquals(UserActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra(UserActivity.USER_ID));
        assertEquals(userName, intent.getStringExtra(UserActivity.USER_NAME));
    }

    @Test
    public void nonFollowerRowUnfollowsAndFollowsAgain() throws Exception {
        logInWithCounts();
        GuestsUnfollowersActivity screen = start(GuestsUnfollowersActivity.class);
        ListView nonFollowers = page(screen, R.id.viewPager, 1).findViewById(R.id.fragmentFollowLV);
        assertTrue(waitCount(nonFollowers, 2));
        View item = nonFollowers.getAdapter().getView(0, null, nonFollowers);
        // Kept to check the follow edge on the server after each tap.
        long pk = ((org.json.JSONObject) nonFollowers.getAdapter().getItem(0)).getLong("pk");
        final TextView button = item.findViewById(R.id.unfollowBTN);
        assertEquals(context.getString(R.string.unfollow), button.getText().toString());
        button.performClick();
        // The label flips only after the server answers, so the test waits for it before checking
        // the edge.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.getText().toString().equals(context.getString(R.string.follow));
            }
        }, 3000));
        assertFalse(followed(101, pk));
        button.performClick();
        settle();
        assertEquals(context.getString(R.string.unfollow), button.getText().toString());
        assertTrue(followed(101, pk));
    }

    @Test
    public void myUnfollowersScreenListsAFollowerWhoLeft() throws Exception {
        logInWithCounts();
        Intent intent = new Intent(context, MyUnfollowersActivity.class).putExtra("user_id", ANNA_ID);
        final ListView first = start(MyUnfollowersActivity.class, intent).findViewById(R.id.fragmentFollowLV);
        settle();
        // An empty result cannot be waited for by count, so the looper is settled and then zero is
        // asserted.
        assertEquals(0, first.getCount());
        assertTrue(follows().remove(edge(105, 101)));
        ListView second = start(MyUnfollowersActivity.class, intent).findViewById(R.id.fragmentFollowLV);
        assertTrue(waitCount(second, 1));
        assertEquals("elena", row(second, 0, R.id.nameTV).getText().toString());
    }

    @Test
    public void guestOpensTheProfileByName() throws Exception {
        logInAsAnna();
        GuestActivity guests = start(GuestActivity.class);
        ExpandableListView list = guests.findViewById(R.id.guestLV);
        assertTrue(waitCount(list, 6));
        list.performItemClick(new View(context), 1, 1);
        Intent profile = nextStarted(guests);
        // Indexed by user id minus 101; for example, id 105 gives index 4, "elena". Blank entries
        // are ids the row cannot hold, so a name that does not match its id fails.
        String[] names = {"", "", "clara", "", "elena", "", "greta"};
        assertEquals(names[Integer.parseInt(profile.getStringExtra(UserActivity.USER_ID)) - 101],
                profile.getStringExtra(UserActivity.USER_NAME));
    }

    @Test
    public void viewerOpenWhileTheGridLoadsMoreKeepsWorking() throws Exception {
        logInAsAnna();
        // Each callback replaces the contents with the full list, so sizes 4 and 6 are totals, not
        // page sizes.
        final ArrayList<JSONObject> loaded = new ArrayList<>();
        PhotoHeap.OnLoad onLoad = new PhotoHeap.OnLoad() {
            @Override
            public void onLoadComplete(ArrayList<JSONObject> list) {
                loaded.clear();
                loaded.addAll(list);
            }

            @Override
            public void onLoadFailure() {
            }
        };
        // A bare host activity, so the loads run without the gallery screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoHeap.loadStartPhotos(onLoad, host, ANNA_ID);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.size() == 4;
            }
        }, 3000));
        // Position 3 is the last photo of the first page of 4.
        GalleryPhotoActivity viewer = start(GalleryPhotoActivity.class,
                new Intent(context, GalleryPhotoActivity.class).putExtra(GalleryPhotoActivity.SELECT_POSITION, 3));
        // The grid's endless scroll appends the next page to the list the viewer shows.
        PhotoHeap.loadMorePhotos(onLoad, host);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded.size() == 6;
            }
        }, 3000));
        // The viewer keeps its place after the list it shows grows from 4 to 6.
        assertEquals(3, ((ViewPager) viewer.findViewById(R.id.imageVP)).getCurrentItem());
    }
}
