package com.talmetec.follow.follower.for_.instagram.view;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.receivers.CoinsReceiver;
import com.talmetec.follow.follower.for_.instagram.core.services.AddCoinsService;
import com.talmetec.follow.follower.for_.instagram.host.StandInServers;
import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.MainActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.ProfilePromotionTextActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.ReferalsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.AdvertUserPhotosActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.PhotoStatisticsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.ProfileAdvertStatisticsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.advert.WrappingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 16-19: promoting posts with coins, profile statistics, rating photos, daily free coins. */
@RunWith(RobolectricTestRunner.class)
public class CoinsJobsTest extends ScreenTestBase {

    @Before
    public void anna() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
    }

    private JSONObject account() throws Exception {
        // Reads the account from the server by the current token, so the checks see the server's
        // balance and not the screen's.
        return StandInServers.appServer.account(AppPreferences.getToken(context));
    }

    /**
     * Coins are charged asynchronously, so this polls for up to 3000 ms.
     */
    private boolean coinsBecome(final int coins) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return account().getInt("count_coins") == coins;
            }
        }, 3000);
    }

    /** The dialog shown last, once its buttons are wired (on show, through the main looper). */
    private static AlertDialog dialog() {
        // Runs the main looper first, so a just-opened dialog has its buttons wired.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private AdvertUserPhotosActivity photosScreen(Intent intent) {
        AdvertUserPhotosActivity screen = start(AdvertUserPhotosActivity.class, intent);
        final RecyclerView grid = screen.findViewById(R.id.photosGV);
        // Fails unless the grid has loaded within 3000 ms.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() > 0 && ((android.view.ViewGroup) grid.getChildAt(0)).getChildCount() == 3; // all 6 posts
            }
        }, 3000));
        return screen;
    }

    /** The first post's tile (the grid's views in order). */
    private static View tile(AdvertUserPhotosActivity screen) {
        // findViewById on the grid returns the first matching descendant, which belongs to the
        // first tile.
        return screen.findViewById(R.id.photosGV);
    }

    /** Picks the order type in the open dialog, types the count in the picker and starts. */
    private static void order(int typeButton, String count) {
        // Each step re-fetches the dialog, because picking a type opens the count picker as a new
        // dialog.
        dialog().findViewById(typeButton).performClick();
        ((EditText) dialog().findViewById(R.id.coinsET)).setText(count);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void job16_promotingAPostFromTheGridChargesCoinsAndShowsItsProgress() throws Exception {
        Intent intent = new Intent(context, AdvertUserPhotosActivity.class);
        intent.putExtra("FOLLOWS_COUNT", 5);
        intent.putExtra("USER_ID", ANNA_ID);
        AdvertUserPhotosActivity screen = photosScreen(intent);
        assertEquals("50", ((TextView) screen.findViewById(R.id.coinsCountTV)).getText().toString());

        tile(screen).findViewById(R.id.startCampaignLL).performClick();
        // Five likes cost 10 coins at 2 coins each: 50 becomes 40, and the campaign records
        // all_coins 10.
        order(R.id.likesBTN, "5");
        assertTrue(coinsBecome(40));
        JSONObject ad = account().getJSONArray("photos_relation").getJSONObject(0);
        assertTrue(ad.getBoolean("is_active"));
        assertEquals(10, ad.getInt("all_coins"));

        // a fresh visit shows the campaign's progress on the tile
        screen = photosScreen(intent);
        TextView progress = tile(screen).findViewById(R.id.startCampaignTV);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Nothing has been delivered yet of the 5 likes ordered.
        assertEquals("0 / 5", progress.getText().toString());
    }

    @Test
    public void job16_theCoinPickerKeepsTheBalanceWhenCancelledAndChargesWhatItShows() throws Exception {
        tile(photosScreen(new Intent(context, AdvertUserPhotosActivity.class))).findViewById(R.id.startCampaignLL).performClick();
        AlertDialog types = dialog();
        types.findViewById(R.id.commentsBTN).performClick();
        // Comments cost 10 coins each, so a balance of 50 offers 5 comments.
        String offered = ((TextView) dialog().findViewById(R.id.coinsTV)).getText().toString();
        assertTrue(offered.contains("50"));
        // Cancelling must leave the offer unchanged when the picker is reopened.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        types.findViewById(R.id.commentsBTN).performClick();
        assertEquals(offered, ((TextView) dialog().findViewById(R.id.coinsTV)).getText().toString());
        ((EditText) dialog().findViewById(R.id.coinsET)).setText("6");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // beyond the balance: refused
        settle();
        assertEquals(50, account().getInt("count_coins"));
        assertFalse(context.getString(R.string.success_order).equals(ShadowToast.getTextOfLatestToast()));
        types.findViewById(R.id.commentsBTN).performClick();
        // Keeping the offered count of 5 costs all 50 coins.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the count left as offered
        assertTrue(coinsBecome(0));
        settle();
        assertEquals(context.getString(R.string.success_order), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job16_statisticsScreenOrdersCommentsAndItsCampaignComesBackToTheGrid() throws Exception {
        AdvertUserPhotosActivity grid = photosScreen(new Intent(context, AdvertUserPhotosActivity.class));
        tile(grid).findViewById(R.id.trendIV).performClick();
        Intent opened = nextStarted(grid);
        assertEquals(PhotoStatisticsActivity.class.getName(), opened.getComponent().getClassName());

        PhotoStatisticsActivity screen = start(PhotoStatisticsActivity.class, opened);
        screen.findViewById(R.id.startCampaignLL).performClick();
        // Two comments at 10 coins each: 50 becomes 30.
        order(R.id.commentsBTN, "2");
        assertTrue(coinsBecome(30));

        screen.findViewById(R.id.startCampaignLL).performClick();
        // Three likes at 2 coins each: 30 becomes 24.
        order(R.id.likesBTN, "3");
        assertTrue(coinsBecome(24));
        // the server has charged; its answer reaches the screen through the main looper
        final PhotoStatisticsActivity charged = screen;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Shadows.shadowOf(charged).getResultIntent() != null;
            }
        }, 3000);
        Intent result = Shadows.shadowOf(screen).getResultIntent();
        assertNotNull(result);
        // The result carries the cost of this campaign: 3 likes at 2 coins each is 6.
        assertEquals(6, result.getIntExtra("COUNT_ALL_COINS", 0));

        // back on the grid: the tile shows the new campaign and the toolbar the balance left
        Shadows.shadowOf(grid).receiveResult(opened, 12, result);
        settle();
        // Lets main-looper work delayed by up to one second run before the tile is read.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
        assertEquals("0 / 3", ((TextView) tile(grid).findViewById(R.id.startCampaignTV)).getText().toString());
        // 50 minus 20 for comments minus 6 for likes leaves 24.
        assertEquals("24", ((TextView) grid.findViewById(R.id.coinsCountTV)).getText().toString());
    }

    @Test
    public void job16_aCountTooLongForANumberCostsNothingInThePicker() {
        AdvertUserPhotosActivity grid = photosScreen(new Intent(context, AdvertUserPhotosActivity.class));
        tile(grid).findViewById(R.id.trendIV).performClick();
        PhotoStatisticsActivity screen = start(PhotoStatisticsActivity.class, nextStarted(grid));
        screen.findViewById(R.id.startCampaignLL).performClick();
        dialog().findViewById(R.id.likesBTN).performClick();
        ((EditText) dialog().findViewById(R.id.coinsET)).setText("99999999999");
        String paid = ((TextView) dialog().findViewById(R.id.coinsTV)).getText().toString();
        assertTrue(paid, paid.startsWith(context.getString(R.string.will_be_paid) + " 0"));
    }

    @Test
    public void job17_profileStatisticsDrawsTheStoredRowsOnceHistoryIsSwitchedOn() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Three rows one day (86400000 ms) apart. Followers run 10 to 12 and likes 0, 7 and 14;
        // the descriptions show the last values, 12 and 14.
        for (int i = 0; i < 3; i++) {
            AdvertStatistics row = realm.createObject(AdvertStatistics.class);
            row.setDate(1700000000000L + i * 86400000L);
            row.setFollowersCount(10 + i);
            row.setLikesCount(7 * i);
            row.setCommentsCount(i);
        }
        realm.commitTransaction();
        realm.close();

        ProfileAdvertStatisticsActivity screen = start(ProfileAdvertStatisticsActivity.class);
        View followers = screen.findViewById(R.id.followerGraphic);
        // Accepting this dialog switches history parsing on, and the graphs are drawn only after
        // that.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppPreferences.Settings.isHistoryParseEnable(context));
        assertTrue(((TextView) followers.findViewById(R.id.descriptionTV)).getText().toString().contains("12"));
        assertFalse(((LineChart) followers.findViewById(R.id.graphLC)).isEmpty());
        View likes = screen.findViewById(R.id.likesGraphic);
        assertTrue(((TextView) likes.findViewById(R.id.descriptionTV)).getText().toString().contains("14"));
    }

    @Test
    public void job18_ratingAnotherAccountsPhotoPaysAndCountsTheGrade() throws Exception {
        WrappingActivity screen = start(WrappingActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.taskButtonsLL).getVisibility());
        screen.findViewById(R.id.likeBTN).performClick();
        // Rating a photo pays 1 coin: 50 becomes 51.
        assertTrue(coinsBecome(51));
        settle();
        assertEquals(context.getString(R.string.wrapping_coins, 51),
                ShadowToast.getTextOfLatestToast());
        assertEquals(context.getString(R.string.wrapping_no_task), ((TextView) screen.findViewById(R.id.taskTV)).getText().toString());

        final ListView orders = screen.findViewById(R.id.extraOrdersLV);
        assertEquals(3, orders.getAdapter().getCount());
        // A long click on the first video order skips it. The list reloads without it, and the
        // balance stays at 51.
        orders.getOnItemLongClickListener().onItemLongClick(orders, null, 1, 1); // skip the first video order
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((JSONObject) orders.getAdapter().getItem(2)).optString("_id").equals("o2");
            }
        }, 3000));
        assertEquals(51, account().getInt("count_coins"));
        // Performing the video order pays 5 coins (51 to 56) and opens it with ACTION_VIEW.
        orders.performItemClick(null, 1, 1); // a tap on the video row, as the list dispatches it
        assertTrue(coinsBecome(56));
        assertEquals(Intent.ACTION_VIEW, nextStarted(screen).getAction());
        // The follow row handles its own clicks, so the list's item click would not reach it. It
        // pays 5 more: 61.
        orders.getAdapter().getView(0, null, orders).performClick(); // the follow row takes its own taps
        assertTrue(coinsBecome(61));
        assertTrue(followed(101, 103)); // already followed: the follow toggle is not sent
        // performed orders are not offered again
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Orders that were skipped or performed leave one of the three.
                return orders.getAdapter().getCount() == 1;
            }
        }, 3000));
    }

    @Test
    public void job16_anotherAccountsLikeOfMyPromotedPostShowsInMyDrawerAfterLoggingInAgain() throws Exception {
        tile(photosScreen(new Intent(context, AdvertUserPhotosActivity.class))).findViewById(R.id.startCampaignLL).performClick();
        // Ordering 5 likes leaves this account with 40 coins; the other account's rating then
        // earns it 1 (50 to 51).
        order(R.id.likesBTN, "5");
        assertTrue(coinsBecome(40));
        logIn("boris", "boris-pass");
        start(WrappingActivity.class).findViewById(R.id.likeBTN).performClick();
        assertTrue(coinsBecome(51));

        logInAsAnna();
        final View header = home().findViewById(R.id.nav_view);
        final TextView likesBadge = header.findViewById(R.id.likesBadgeTV);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likesBadge.getVisibility() == View.VISIBLE;
            }
        }, 3000));
        // Back in this account, the drawer shows the new like as a "+1" badge, a total of 1 and
        // the balance of 40.
        assertEquals("+1", likesBadge.getText().toString());
        assertEquals("1", ((TextView) header.findViewById(R.id.likesTV)).getText().toString());
        assertEquals("40", ((TextView) header.findViewById(R.id.coinsTV)).getText().toString());

        // closing the drawer clears the badges; the counter stays
        DrawerLayout drawer = homeController.get().findViewById(R.id.drawer_layout);
        // Opening and then closing the drawer clears the badges.
        drawer.openDrawer(GravityCompat.START);
        drawer.closeDrawer(GravityCompat.START);
        settle();
        drawer.openDrawer(GravityCompat.START);
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return likesBadge.getVisibility() == View.GONE;
            }
        }, 3000));
        assertEquals("1", ((TextView) header.findViewById(R.id.likesTV)).getText().toString());
    }

    @Test
    public void job18_followOnTheRateScreenFollowsThePhotosOwnerAndPays() throws Exception {
        // Removes the existing follow first, so the follow is actually sent; it pays 5: 50 becomes
        // 55.
        assertTrue(follows().remove(edge(101, 102)));
        WrappingActivity screen = start(WrappingActivity.class);
        screen.findViewById(R.id.followBTN).performClick();
        assertTrue(coinsBecome(55));
        assertTrue(followed(101, 102));
    }

    @Test
    public void job18_buyingRealFollowersIsChargedAndRefusedBeyondTheBalance() throws Exception {
        MainActivity main = home();
        settle();
        main.showCoinsPickerDialog();
        ((EditText) dialog().findViewById(R.id.coinsET)).setText("6");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(context.getString(R.string.not_enought_coins), ShadowToast.getTextOfLatestToast());
        assertEquals(50, account().getInt("count_coins"));

        main.showCoinsPickerDialog();
        ((EditText) dialog().findViewById(R.id.coinsET)).setText("2");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two real followers cost 20: 50 becomes 30.
        assertTrue(coinsBecome(30));
    }

    /**
     * The controller is kept so that backHome can pause and resume the same activity.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> homeController;

    private MainActivity home() {
        AppPreferences.Settings.setFirstLaunch(context);
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return homeController.get();
    }

    /** The user comes back to the home screen from the store. */
    private void backHome() {
        // Pausing and then resuming stands for leaving for the store and coming back.
        homeController.pause().resume();
    }

    private static void select(MainActivity main, int item) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(drawer.getMenu().findItem(item));
    }

    @Test
    public void drawerHidesTheCoinFeaturesUntilCheckedAndOffersThePromotionText() {
        MainActivity main = home();
        android.view.Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // These coin entries stay hidden in this state, while the promotion text remains offered.
        for (int item : new int[]{R.id.rate_photos, R.id.get_followers, R.id.shop, R.id.get_real_followers, R.id.share}) {
            assertFalse(menu.findItem(item).isVisible());
        }
        assertTrue(menu.findItem(R.id.profile_promotion_text).isVisible());
        select(main, R.id.profile_promotion_text);
        Intent text = nextStarted(main);
        assertEquals(ProfilePromotionTextActivity.class.getName(), text.getComponent().getClassName());
        start(ProfilePromotionTextActivity.class, text);

        main.findViewById(R.id.statisticsLL).performClick(); // the header strip, ungated
        assertEquals(AdvertUserPhotosActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void job18_reviewPaysOnlyAfterTimeInTheStoreAndOnlyOnce() throws Exception {
        MainActivity main = home();
        select(main, R.id.reviewForMoney);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
        backHome();
        settle();
        // With no time spent in the store, the review pays nothing and shows the dont_try toast.
        assertEquals(context.getString(R.string.dont_try), ShadowToast.getTextOfLatestToast());
        assertEquals(50, account().getInt("count_coins"));

        select(main, R.id.reviewForMoney);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        java.lang.reflect.Field left = MainActivity.class.getDeclaredField("launchAppTime");
        left.setAccessible(true);
        // Moves the launch time 20 s back, so on resume the time away is long enough to pay 10
        // coins: 50 becomes 60.
        left.set(main, System.currentTimeMillis() - 20000); // 20 s in the store
        backHome();
        assertTrue(coinsBecome(60));
        settle();
        // After a paid review the offer is no longer shown, so it pays only once.
        assertFalse(AppPreferences.isShowReviewForCoins(context));
    }

    @Test
    public void job18_referralsShowEarnedCoinsAndShareMyId() throws Exception {
        // Sets the referral coins on the account record before the screen loads it.
        account().put("referals_coins", 15);
        ReferalsActivity screen = start(ReferalsActivity.class);
        TextView friends = screen.findViewById(R.id.friendsTV);
        assertEquals(View.VISIBLE, friends.getVisibility());
        assertTrue(friends.getText().toString().contains("15"));
        screen.findViewById(R.id.shareBTN).performClick();
        Intent chooser = nextStarted(screen);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the account id with a space on each side.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" " + ANNA_ID + " "));
    }

    @Test
    public void job19_dailyBonusNotificationOpensThePostsAndPaysOncePerDay() throws Exception {
        start(MainActivity.class); // the first launch
        // The first launch starts AddCoinsService, which schedules the alarm read below.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AddCoinsService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(AddCoinsService.class, service).create().startCommand(0, 1);
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent fired = Shadows.shadowOf(Shadows.shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // Delivering the alarm's intent posts notification 1, which opens the posts grid.
        new CoinsReceiver().onReceive(context, fired);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = Shadows.shadowOf(nm).getNotification(1);
        Intent opened = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(AdvertUserPhotosActivity.class.getName(), opened.getComponent().getClassName());

        // The first opening pays 10 coins (50 to 60); opening it again the same day pays nothing.
        start(AdvertUserPhotosActivity.class, opened);
        assertTrue(coinsBecome(60));
        start(AdvertUserPhotosActivity.class, opened);
        settle();
        assertEquals(60, account().getInt("count_coins"));
    }
}
