package com.talmetec.follow.follower.for_.instagram.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.services.CheckChangeStatusService;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.Media;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 5-7: the profile of an account, its follow lists, friends and what it shares with me. */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest extends ScreenTestBase {

    /**
     * Each test runs as anna with the paid flag on, after the base class has reset servers and
     * storage.
     */
    @Before
    public void anna() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
    }

    private UserActivity profile(String id, String name) {
        Intent intent = new Intent(context, UserActivity.class).putExtra(UserActivity.USER_ID, id)
                .putExtra(UserActivity.USER_NAME, name);
        final UserActivity activity = start(UserActivity.class, intent);
        // Both the follow button and the id text must be filled before the profile counts as
        // loaded; one without the other can still be an empty layout.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(activity, R.id.subscribeBTN).length() > 0 && !text(activity, R.id.idTV).isEmpty();
            }
        }, 3000));
        // Lets the callbacks that arrive after the first answer land before the test reads or
        // clicks anything.
        settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean textIs(final Activity activity, final int id, final String expected) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(activity, id));
            }
        }, 3000);
    }

    private static void clickDialogButton(int which) {
        // The click only posts the dialog, so the looper is idled first; otherwise the latest
        // dialog may still be the one before.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle();
    }

    @Test
    public void profileShowsTheAccountAndFollowTogglesBothWays() {
        UserActivity activity = profile("102", "boris");
        assertEquals("Boris Lind", activity.getTitle().toString());
        assertEquals("boris", text(activity, R.id.usernameTV));
        assertEquals("2", text(activity, R.id.mediaTV));
        assertEquals("2", text(activity, R.id.followed_byTV));
        assertEquals("2", text(activity, R.id.followsTV));
        String following = context.getString(R.string.user_act_subs_btn_success);
        assertEquals(following, text(activity, R.id.subscribeBTN));

        activity.findViewById(R.id.subscribeBTN).performClick();
        // The button starts on "following", so one click must give the follow text and a second
        // must give "following" back.
        assertTrue(textIs(activity, R.id.subscribeBTN, context.getString(R.string.user_act_subs_btn_subs)));
        activity.findViewById(R.id.subscribeBTN).performClick();
        assertTrue(textIs(activity, R.id.subscribeBTN, following));
    }

    @Test
    public void privateAccountIUnfollowedHidesItsContentAndLists() {
        UserActivity activity = profile("104", "dmitri");
        activity.findViewById(R.id.subscribeBTN).performClick();
        assertTrue(textIs(activity, R.id.subscribeBTN, context.getString(R.string.user_act_subs_btn_subs)));

        // A fresh screen after the unfollow, so the hidden state comes from loading the profile
        // again, not from the old screen.
        activity = profile("104", "dmitri");
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.userHideLL).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.fullContentLL).getVisibility());
        activity.findViewById(R.id.followsLL).performClick();
        activity.findViewById(R.id.mediaLL).performClick();
        // Neither door may start a screen for a private account that is not followed.
        assertNull(nextStarted(activity));
    }

    @Test
    public void favouriteKeepsTheAccountsOwnMediaAndCanBeRemoved() {
        final UserActivity activity = profile("102", "boris");
        assertEquals(context.getString(R.string.user_act_favorite_btn_start), text(activity, R.id.favoriteStateBTN));

        // History of an account not tracked yet: the notice, then the history-parsing question.
        activity.findViewById(R.id.historyLL).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the question turns history parsing on and starts the change-check service.
        assertTrue(AppPreferences.Settings.isHistoryParseEnable(context));
        assertEquals(CheckChangeStatusService.class.getName(),
                Shadows.shadowOf(activity).getNextStartedService().getComponent().getClassName());

        final Realm realm = Realm.getDefaultInstance();
        // The favourite is written in the background; both lists must reach the account's 2 media
        // and 2 follows.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Favorite favorite = realm.where(Favorite.class).equalTo("id", 102L).findFirst();
                return favorite != null && favorite.getMedia().size() == 2 && favorite.getFollows().size() == 2;
            }
        }, 3000));
        for (Media media : realm.where(Favorite.class).equalTo("id", 102L).findFirst().getMedia()) {
            // Only the account's own media may be kept, and their ids end in its id.
            assertTrue(media.getIdMedia(), media.getIdMedia().endsWith("_102"));
        }
        assertEquals(context.getString(R.string.user_act_favorite_btn_stop), text(activity, R.id.favoriteStateBTN));

        // Once the account is tracked, the history door opens the screen directly, without the two
        // dialogs.
        activity.findViewById(R.id.historyLL).performClick();
        Intent history = nextStarted(activity);
        assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("102", history.getStringExtra("USER_ID"));
        assertEquals("boris", history.getStringExtra("USER_NAME"));

        // Removal is checked right after the click without waiting, so it must happen before the
        // click returns.
        activity.findViewById(R.id.favoriteStateBTN).performClick();
        assertNull(realm.where(Favorite.class).equalTo("id", 102L).findFirst());
        assertEquals(context.getString(R.string.user_act_favorite_btn_start), text(activity, R.id.favoriteStateBTN));
        realm.close();
    }

    @Test
    public void trackingButtonIsShownAndSwitchesBetweenTrackAndStop() {
        UserActivity activity = profile("102", "boris");
        View button = activity.findViewById(R.id.favoriteStateBTN);
        assertTrue(button.isShown());
        button.performClick();
        // From the button, tracking asks one question, not the notice and question that the
        // history door shows.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(textIs(activity, R.id.favoriteStateBTN, context.getString(R.string.user_act_favorite_btn_stop)));
        button.performClick();
        assertTrue(textIs(activity, R.id.favoriteStateBTN, context.getString(R.string.user_act_favorite_btn_start)));
    }

    @Test
    public void registrationDateDialogShowsTheOldestPostNearTheId() {
        UserActivity activity = profile("102", "boris");
        activity.findViewById(R.id.dateRegistrationBtn).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Formatted in the default locale and time zone, as the screen formats it, so the test
        // holds in any zone.
        String expected = new SimpleDateFormat("dd MMMM yyyy").format(new Date(1700000000000L));
        // The dialog shows its content only after the oldest post is fetched, which gets a longer
        // wait.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dialog.findViewById(R.id.contentDialogLL).getVisibility() == android.view.View.VISIBLE;
            }
        }, 5000));
        assertEquals(expected, ((TextView) dialog.findViewById(R.id.dateRegistrationTV)).getText().toString());
    }

    /**
     * Each call takes the next started intent off the queue, so every door must be checked in
     * click order.
     */
    private static Intent door(Activity activity, Class<?> screen) {
        ShadowLooper.idleMainLooper();
        Intent intent = nextStarted(activity);
        // Names the screen when nothing was started, so a failure shows which door did not open.
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Picks a row of the list dialog; its index comes back as the "flag" extra, so row 1 gives
     * flag 1 and row 2 gives flag 2.
     */
    private static void chooseItem(int item) {
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void eachDoorStartsItsScreenWithTheExtrasItReads() {
        // Boris has 2 media, 2 follows and 2 followers, so every count extra below is 2.
        UserActivity a = profile("102", "boris");
        a.findViewById(R.id.followed_byLL).performClick();
        Intent i = door(a, FollowedByActivity.class);
        assertEquals("102", i.getStringExtra("user_id"));
        assertEquals(2, i.getIntExtra("user_followed_by", 0));
        a.findViewById(R.id.followsLL).performClick();
        assertEquals(2, door(a, FollowActivity.class).getIntExtra("user_follows", 0));
        a.findViewById(R.id.mediaLL).performClick();
        assertEquals("102", door(a, GalleryActivity.class).getStringExtra(GalleryActivity.USER_ID));
        a.findViewById(R.id.locationsLL).performClick();
        assertEquals(2, door(a, LocationActivity.class).getIntExtra("media_count", 0));
        a.findViewById(R.id.tagsLL).performClick();
        assertEquals("102", door(a, TagsActivity.class).getStringExtra("user_id"));

        a.findViewById(R.id.likesLL).performClick();
        Dialog likes = ShadowDialog.getLatestDialog();
        likes.findViewById(R.id.mutualLikesBtn).performClick();
        i = door(a, MutualLikesActivity.class);
        assertEquals(2, i.getIntExtra("user_follows", 0));
        assertEquals(2, i.getIntExtra("media_count", 0));
        likes.findViewById(R.id.inLikesBtn).performClick();
        assertEquals(2, door(a, InLikesActivity.class).getIntExtra("media_count", 0));
        likes.findViewById(R.id.outLikesBtn).performClick();
        chooseItem(1);
        assertEquals(1, door(a, OutLikesActivity.class).getIntExtra("flag", 0));

        a.findViewById(R.id.commentsLL).performClick();
        Dialog comments = ShadowDialog.getLatestDialog();
        comments.findViewById(R.id.outCommentsBtn).performClick();
        chooseItem(2);
        i = door(a, OutCommentsActivity.class);
        assertEquals(2, i.getIntExtra("flag", 0));
        assertEquals(2, i.getIntExtra("user_follows", 0));
        comments.findViewById(R.id.inCommentsBtn).performClick();
        chooseItem(1);
        i = door(a, InCommentsActivity.class);
        assertEquals(1, i.getIntExtra("flag", 0));
        assertEquals(2, i.getIntExtra("media_count", 0));

        a.findViewById(R.id.aboutFriendsLL).performClick();
        Dialog friends = ShadowDialog.getLatestDialog();
        friends.findViewById(R.id.overallWithMeBtn).performClick();
        i = door(a, OverallWithMeActivity.class);
        assertEquals(2, i.getIntExtra("user_follows", 0));
        assertEquals(2, i.getIntExtra("user_followed_by", 0));
        friends.findViewById(R.id.friendBtn).performClick();
        i = door(a, FriendsActivity.class);
        assertEquals("102", i.getStringExtra("user_id"));
        assertEquals(2, i.getIntExtra("user_followed_by", 0));
    }

    /**
     * Waits for at least the count but returns every row; a timeout is not a failure here, the
     * callers assert the size.
     */
    private static List<String> usernames(final ListView list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() >= count;
            }
        }, 5000);
        settle();
        List<String> names = new ArrayList<>();
        // The adapter is checked on each turn because it can still be null after the wait.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("username"));
        }
        return names;
    }

    /** Drags the list up with slow touch moves, as a finger does, until the given row is the first visible. */
    private static void dragTo(ListView list, int firstVisible) {
        // Moves of 4 px every 200 ms keep the drag slow, so the list stops where the finger stops
        // instead of flinging on.
        long time = SystemClock.uptimeMillis();
        // At most 10 drags, each starting 2 px above the bottom and stopping at 10 px from the top
        // or at the row.
        for (int drags = 0; list.getFirstVisiblePosition() < firstVisible && drags < 10; drags++) {
            float x = list.getWidth() / 2f;
            float y = list.getHeight() - 2;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
            while (list.getFirstVisiblePosition() < firstVisible && y > 10) {
                y -= 4;
                time += 200;
                list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            time += 200;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
        }
        // The inner loop stops as soon as the row is reached, so the first visible row must be
        // exactly the target.
        assertEquals(firstVisible, list.getFirstVisiblePosition());
    }

    @Test
    public void followListsPageOnATouchScrollAndOpenTheTappedProfile() throws Exception {
        // anna follows the seed's 5 accounts and 30 more; a page holds 25 of them.
        PhotoNetworkServer network = PhotoNetworkServer.start();
        // 5 seed accounts and 30 new ones make 35: a first page of 25 and a second of 10.
        network.usersPerPage(25);
        for (long pk = 201; pk <= 230; pk++) {
            network.addUser(pk, "user" + pk);
            follows().add(new long[]{101, pk});
        }
        Intent intent = new Intent(context, FollowActivity.class).putExtra("user_id", ANNA_ID);
        FollowActivity follows = start(FollowActivity.class, intent);
        ListView list = follows.findViewById(R.id.fragmentFollowLV);
        assertEquals(25, usernames(list, 25).size());
        // A touch scroll that brings the first visible row to 20 rows before the end asks for the next page.
        dragTo(list, 25 - 20);
        List<String> all = usernames(list, 35);
        // The seed accounts come first and in this order; the new ones follow in id order, ending
        // with user230.
        assertEquals("[boris, clara, dmitri, elena, felix]", all.subList(0, 5).toString());
        assertEquals("user230", all.get(34));
        assertEquals(35, all.size());

        // Row 3 is elena (boris 0, clara 1, dmitri 2), so the profile opened must be 105.
        list.performItemClick(null, 3, 3);
        Intent user = nextStarted(follows);
        assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("105", user.getStringExtra(UserActivity.USER_ID));
        assertEquals("elena", user.getStringExtra(UserActivity.USER_NAME));

        intent = new Intent(context, FollowedByActivity.class).putExtra("user_id", ANNA_ID);
        ListView followers = start(FollowedByActivity.class, intent).findViewById(R.id.fragmentFollowLV);
        // The added edges only go from anna outward, so her followers are still the seed's 4.
        assertEquals("[boris, clara, elena, greta]", usernames(followers, 4).toString());
    }

    /** One quick touch move from one height of the list to another, as a flick does. */
    private static void flick(ListView list, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        // The whole move takes 20 ms, fast enough that the list keeps scrolling after the finger
        // lifts.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, x, toY, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void followListsPageAfterAFlickPastTheRowAndAskAgainForAPageThatFailed() throws Exception {
        // anna follows and is followed by 30 more accounts; a page holds 25.
        PhotoNetworkServer network = PhotoNetworkServer.start();
        network.usersPerPage(25);
        for (long pk = 201; pk <= 230; pk++) {
            network.addUser(pk, "user" + pk);
            follows().add(new long[]{101, pk});
            // Edges both ways, so both screens hold 35 accounts and page the same way.
            follows().add(new long[]{pk, 101});
        }
        for (Class<? extends Activity> screen : new Class[]{FollowActivity.class, FollowedByActivity.class}) {
            Intent intent = new Intent(context, screen).putExtra("user_id", ANNA_ID);
            ListView list = start(screen, intent).findViewById(R.id.fragmentFollowLV);
            assertEquals(25, usernames(list, 25).size());
            // A flick past the row 20 before the end asks for the second page, which fails once,
            network.failNext("max_id=25", 1, 500);
            flick(list, list.getHeight() - 2, 2);
            // The flick must carry the list past row 5, the row that asks for the next page.
            assertTrue(list.getFirstVisiblePosition() > 25 - 20);
            settle();
            // The failed page adds nothing and leaves the first 25 rows in place.
            assertEquals(25, list.getAdapter().getCount());
            // and a touch scroll back a little asks for it again.
            flick(list, 2, 60);
            assertTrue(usernames(list, 34).contains("user230"));
        }
    }

    @Test
    public void friendsAreTheMutualFollows() {
        // anna follows boris, clara, dmitri, elena and felix and is followed by boris, clara,
        // elena and greta; the friends are the 3 in both.
        Intent intent = new Intent(context, FriendsActivity.class).putExtra("user_id", ANNA_ID)
                .putExtra("user_follows", 5).putExtra("user_followed_by", 4);
        FriendsActivity friends = start(FriendsActivity.class, intent);
        ListView list = friends.findViewById(R.id.fragmentFollowLV);
        assertEquals("[boris, clara, elena]", usernames(list, 3).toString());
    }

    @Test
    public void overallWithMeShowsWhatTheAccountSharesWithMeOneTabEach() {
        Intent intent = new Intent(context, OverallWithMeActivity.class).putExtra("user_id", "103")
                .putExtra("user_follows", 2).putExtra("user_followed_by", 3);
        OverallWithMeActivity overall = start(OverallWithMeActivity.class, intent);
        ViewGroup pager = overall.findViewById(R.id.viewPager);
        // One page per tab: shared follows, shared followers and shared friends, each waited for
        // separately.
        assertEquals(3, pager.getChildCount());
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            tabs.add(usernames((ListView) pager.getChildAt(i).findViewById(R.id.fragmentFollowLV), 1).toString());
        }
        // Follows, followers and friends it shares with anna.
        assertEquals("[[boris], [boris, elena], [boris]]", tabs.toString());
    }
}
