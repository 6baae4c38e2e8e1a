package com.talmetec.follow.follower.for_.instagram.view;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.talmetec.follow.follower.for_.instagram.Define;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.host.StandInServers;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.TaskHeap;
import com.talmetec.follow.follower.for_.instagram.utils.view.CoinsToolbarView;
import com.talmetec.follow.follower.for_.instagram.view.activity.MainActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert.TaskActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.appAdvert.TasksActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 20 (the shop in the drawer) and 21 (app-install tasks for coins). */
@RunWith(RobolectricTestRunner.class)
public class CoinsShopAndTasksTest extends ScreenTestBase {

    /**
     * Package of the app the reserved task asks for; the task screen's start button must launch
     * exactly this package.
     */
    private static final String NOTES = "org.example.quicknotes";

    /**
     * The purchase records are set through a static call and outlive a test, so both products are
     * cleared after each one; otherwise a test that marks them bought would change what later
     * tests see.
     */
    @After
    public void dropRecordedPurchases() {
        BillingProcessor.setPurchasedForTest(Define.PRODUCT_ID_PAID_VERSION, false);
        BillingProcessor.setPurchasedForTest(Define.PRODUCT_ID_COINS_50000, false);
    }

    /**
     * Reads the balance as the account server holds it for the stored token, so a logged-in user
     * must exist before the call.
     */
    private int serverCoins() throws Exception {
        return StandInServers.appServer.account(AppPreferences.getToken(context)).getInt("count_coins");
    }

    /** Opens the shop as the drawer does: MainActivity's handler with the visible "shop" item. */
    private Dialog openShop() throws Exception {
        logInAsAnna();
        AppPreferences.Settings.setFirstLaunch(context);
        AppPreferences.setIsChecked(context, true);
        MainActivity main = start(MainActivity.class);
        MenuItem shop = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.shop);
        // Guards that the click below goes through an item a user can actually see in the drawer.
        assertTrue(shop.isVisible());
        main.onNavigationItemSelected(shop);
        settle();
        // The shop is a dialog rather than an activity, so it is taken as the latest dialog once
        // the looper has settled.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void shopFromDrawerShowsPacksAndGrantsNothingUnpaid() throws Exception {
        Dialog shop = openShop();
        assertTrue(shop.isShowing());
        assertEquals("100000 coins", ((Button) shop.findViewById(R.id.coins100000BTN)).getText().toString());
        // The balance is read before the clicks so the check compares against the account's own
        // starting value, not a fixed number.
        int coins = serverCoins();

        shop.findViewById(R.id.buyBTN).performClick();
        shop.findViewById(R.id.coins500BTN).performClick();
        settle();

        assertFalse(AppPreferences.isPaidVersion(context));
        assertFalse(AppPreferences.isBought500Coins(context));
        assertEquals(coins, serverCoins());
        assertTrue(shop.findViewById(R.id.buyBTN).isShown());
    }

    @Test
    public void recordedPurchasesAreCreditedOnceAndUnlockPro() throws Exception {
        // Both products are recorded as bought before the shop opens, so the shop finds them when
        // it loads.
        BillingProcessor.setPurchasedForTest(Define.PRODUCT_ID_COINS_50000, true);
        BillingProcessor.setPurchasedForTest(Define.PRODUCT_ID_PAID_VERSION, true);
        Dialog shop = openShop();
        shop.findViewById(R.id.coins50000BTN).performClick();
        settle();

        // The 50 starting coins plus one 50000 pack; a second credit would give 100050 and fail
        // here.
        assertEquals(50 + 50000, serverCoins());
        assertTrue(AppPreferences.isBought50000Coins(context));
        assertTrue(AppPreferences.isShowBuyFollowers(context));
        assertTrue(AppPreferences.isPaidVersion(context));
        assertEquals(context.getString(R.string.purchase_paid_version),
                ((TextView) shop.findViewById(R.id.packetTV)).getText().toString());
        assertFalse(shop.findViewById(R.id.buyBTN).isShown());
    }

    /**
     * Registers the package with a MAIN/LAUNCHER activity, so the package manager can resolve a
     * launcher entry for it and not only the bare package.
     */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /** The task list with the chess app already installed; the Quick Notes row tapped, its app installed. */
    private ActivityController<TaskActivity> reserveAndInstallNotes() throws Exception {
        logInAsAnna();
        // Chess is installed before the list loads, so its task is left out and Quick Notes is the
        // only row.
        install("org.example.pocketchess");
        final TasksActivity tasks = start(TasksActivity.class);
        final RecyclerView list = (RecyclerView) tasks.findViewById(R.id.tasksRV);
        // The list and the coin count arrive asynchronously; both must be in before the row is
        // read.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewById(R.id.titleTV) != null && tasks.getCoinsCount() == 50;
            }
        }, 3000);
        assertEquals(1, ((ViewGroup) list.getChildAt(0)).getChildCount());
        assertEquals("Quick Notes", ((TextView) list.findViewById(R.id.titleTV)).getText().toString());
        list.findViewById(R.id.itemTaskLL).performClick();
        // Tapping the row reserves the order into TaskHeap.currentTask and starts the task screen
        // with this intent.
        Intent taskIntent = nextStarted(tasks);
        assertEquals("order-notes", TaskHeap.currentTask.get_id());

        // Built through a controller rather than start() so the test can drive pause and resume
        // itself.
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class, taskIntent).setup();
        final TaskActivity task = controller.get();
        settle();
        task.findViewById(R.id.findInstallBTN).performClick();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent play = shadowOf(task).getNextStartedActivity();
                // The store search uses the lowercased title as its query.
                return play != null && play.getDataString().contains("q=quick notes");
            }
        }, 3000));
        // The app is installed while the screen is paused, as during a trip to the store; the
        // resume is what lets the screen see it before the start button is tapped.
        controller.pause();
        install(NOTES);
        controller.resume();
        settle();
        task.findViewById(R.id.start15secAppBTN).performClick();
        assertEquals(NOTES, shadowOf(task).getNextStartedActivity().getComponent().getPackageName());
        return controller;
    }

    @Test
    public void ordersComingBackAfterAnEmptyListAreShownOnRefresh() throws Exception {
        logInAsAnna();
        String token = AppPreferences.getToken(context);
        UILApplication.getApi().readyToPerfom("order-notes", token).execute();
        UILApplication.getApi().readyToPerfom("order-chess", token).execute();
        TasksActivity tasks = start(TasksActivity.class);
        assertTrue(tasks.findViewById(R.id.emptyLL).isShown());

        StandInServers.taskServer.reset();
        tasks.onRefresh();
        settle();
        assertFalse(tasks.findViewById(R.id.emptyLL).isShown());
        assertTrue(tasks.findViewById(R.id.titleTV).isShown());
    }

    /**
     * Moves the private launch time back instead of waiting; for example, 31 seconds sets it 31000
     * ms before now. The field name must match TaskActivity's field, or lookup throws
     * NoSuchFieldException.
     */
    private static void backFromApp(ActivityController<TaskActivity> controller, int seconds) throws Exception {
        java.lang.reflect.Field launched = TaskActivity.class.getDeclaredField("launchAppTime");
        launched.setAccessible(true);
        launched.set(controller.get(), System.currentTimeMillis() - seconds * 1000L);
        // The pause/resume pair is the return from the launched app that makes the screen judge
        // the elapsed time.
        controller.pause().resume();
        settle();
    }

    @Test
    public void installTaskFromListPaysIntoAccount() throws Exception {
        ActivityController<TaskActivity> controller = reserveAndInstallNotes();
        // 31 seconds pays; 15 seconds pays nothing (see leavingTheAppTooEarlyPaysNothing).
        backFromApp(controller, 31);

        // 50 starting coins plus 7 for the install step.
        assertEquals(50 + 7, serverCoins());
        CoinsToolbarView toolbar = (CoinsToolbarView) controller.get().findViewById(R.id.coinsToolbarView);
        assertEquals("57", toolbar.getCoinsCountTV());
        assertEquals(context.getString(R.string.write_btn),
                ((Button) controller.get().findViewById(R.id.writeReviewBTN)).getText().toString());
        java.util.Calendar installed = java.util.Calendar.getInstance();
        installed.add(java.util.Calendar.DAY_OF_YEAR, 3); // the third-day step opens three days after the install
        // The pattern must match the date text on the screen; endsWith lets the label sit before
        // it.
        String thirdDay = new java.text.SimpleDateFormat("dd-MM-yyyy").format(installed.getTime());
        assertTrue(((TextView) controller.get().findViewById(R.id.thirdDayTV)).getText().toString().endsWith(thirdDay));
    }

    /** The step's request failed: the progress is gone and the screen says to check the connection. */
    private static void assertFailureShown(TaskActivity task) {
        assertEquals(View.GONE, task.findViewById(R.id.progressRl).getVisibility());
        assertEquals(task.getString(R.string.check_internet), ShadowToast.getTextOfLatestToast());
        // Cleared so a later call cannot pass on this same toast.
        ShadowToast.reset();
    }

    @Test
    public void aStepWhoseRequestIsCutOffHidesTheProgressAndSaysSo() throws Exception {
        ActivityController<TaskActivity> controller = reserveAndInstallNotes();
        TaskActivity task = controller.get();
        PhotoNetworkServer network = PhotoNetworkServer.start();
        // With these arguments the next /tasks/ request fails, and the failure is checked below.
        network.failNext("/tasks/", Integer.MAX_VALUE, 0);
        backFromApp(controller, 31);
        assertFailureShown(task);
        // With zeros the request goes through, and the retried step is paid once: the balance is
        // 57, not more.
        network.failNext("/tasks/", 0, 0);
        backFromApp(controller, 31);
        assertEquals(50 + 7, serverCoins());

        network.failNext("/tasks/", Integer.MAX_VALUE, 0);
        // The review step fails the same way after its 11 seconds in the app.
        task.findViewById(R.id.writeReviewBTN).performClick();
        backFromApp(controller, 11);
        assertFailureShown(task);
    }

    @Test
    public void leavingTheAppTooEarlyPaysNothing() throws Exception {
        ActivityController<TaskActivity> controller = reserveAndInstallNotes();
        backFromApp(controller, 15);

        // 15 seconds shows the warning and leaves the balance at 50.
        assertEquals(context.getString(R.string.must_10_min), ShadowToast.getTextOfLatestToast());
        assertEquals(50, serverCoins());
    }
}
