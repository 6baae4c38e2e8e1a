package com.talmetec.follow.follower.for_.instagram.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.LoginActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.MainActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.starting_screens.FirstStartingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Jobs 1-4: first launch, login and logout, the home list and the drawer, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest extends ScreenTestBase {

    private static final String STORE = "https://play.google.com/store/apps/details?id=com.talmetec.follow.follower.for.instagram";

    private Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(context, MainActivity.class);
    }

    /**
     * Only for explicit intents: an intent with no component, such as the store link, makes
     * getComponent() null and this throws.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Idles the main looper, its clock moving on, until the condition holds. */
    private static void advanceUntil(final Callable<Boolean> condition) {
        // Each poll first runs 100 ms of main-looper time, so posted and delayed work falls due;
        // without it, answers handed back to the main thread would never run and the condition
        // could never change.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        }, 5000));
    }

    /** The home list once the login thread and the delayed follows request have answered. */
    private static ListView homeList(MainActivity main) {
        final ListView users = (ListView) main.findViewById(R.id.usersLV);
        advanceUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter stays null until the first answer arrives, so it is checked before
                // getCount().
                return users.getAdapter() != null && users.getAdapter().getCount() > 0;
            }
        });
        return users;
    }

    private static String username(ListView users, int position) throws Exception {
        // Rows are JSONObjects, and positions count from 0.
        return ((JSONObject) users.getAdapter().getItem(position)).getString("username");
    }

    /** Clicks the drawer row that shows the menu item's title. */
    private static void clickDrawerItem(MainActivity main, int id) {
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        // clickText searches the drawer's views, not its menu, so pending main-looper work runs
        // before the title is read and again before the search.
        ShadowLooper.idleMainLooper();
        CharSequence title = nav.getMenu().findItem(id).getTitle();
        ShadowLooper.idleMainLooper();
        // Fails when no drawer row shows exactly that title.
        assertTrue(clickText(nav, title.toString()));
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text. A match
     * whose performClick returns false does not stop the search; later siblings are still tried.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private MainActivity startLoggedIn() throws Exception {
        // Without this flag, MainActivity opens the intro, as the first test shows. With it, the
        // launch goes straight on.
        AppPreferences.Settings.setFirstLaunch(context);
        logInAsAnna();
        return start(MainActivity.class, launcher());
    }

    private LoginActivity loginScreen() {
        AppPreferences.Settings.setFirstLaunch(context);
        // No one is logged in, so the launch must hand over to the login screen and close itself.
        MainActivity main = start(MainActivity.class, launcher());
        Intent login = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertTrue(main.isFinishing());
        return start(LoginActivity.class, login);
    }

    /**
     * The text is set directly, not typed, and then the button is clicked.
     */
    private static void typeAndLogIn(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameET)).setText(username);
        ((EditText) login.findViewById(R.id.passwordET)).setText(password);
        login.findViewById(R.id.loginBTN).performClick();
    }

    @Test
    public void introLeadsToLoginAndARightLoginLandsOnTheFollowedAccounts() throws Exception {
        MainActivity first = start(MainActivity.class, launcher());
        Intent intro = nextStarted(first);
        assertEquals(FirstStartingActivity.class.getName(), screen(intro));

        FirstStartingActivity pager = start(FirstStartingActivity.class, intro);
        pager.findViewById(R.id.nextBTN).performClick();
        Intent login = nextStarted(pager);
        assertEquals(LoginActivity.class.getName(), screen(login));
        assertTrue(pager.isFinishing());

        final LoginActivity loginScreen = start(LoginActivity.class, login);
        typeAndLogIn(loginScreen, "anna", "anna-pass");
        final Intent[] home = new Intent[1];
        // The login answers from another thread, so the next screen is polled for instead of read
        // at once.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                home[0] = nextStarted(loginScreen);
                return home[0] != null;
            }
        }, 5000));
        assertEquals(MainActivity.class.getName(), screen(home[0]));
        assertEquals(ANNA_ID, AppPreferences.getMyId(context));
        assertEquals("anna", AppPreferences.getUserName(context));
        assertEquals("anna-pass", AppPreferences.getPassword(context));

        MainActivity main = start(MainActivity.class, home[0]);
        ListView users = homeList(main);
        // anna's 5 follows on the stand-in: boris, clara, dmitri, elena, felix.
        assertEquals(5, users.getAdapter().getCount());
        assertEquals("boris", username(users, 0));
        assertEquals("felix", username(users, 4));

        // Row 1 is the second follow, clara, so the profile must carry her id and name.
        Shadows.shadowOf(users).performItemClick(1);
        Intent profile = nextStarted(main);
        assertEquals(UserActivity.class.getName(), screen(profile));
        assertEquals("103", profile.getStringExtra("USER_ID"));
        assertEquals("clara", profile.getStringExtra("USER_NAME"));
    }

    @Test
    public void aWrongPasswordAndAnEmptyFieldAreRefused() {
        final LoginActivity login = loginScreen();

        typeAndLogIn(login, "anna", "");
        assertEquals(login.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());
        // A username of only spaces is refused like an empty one, with the same toast.
        typeAndLogIn(login, "  ", "anna-pass");
        assertEquals(login.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());

        typeAndLogIn(login, "anna", "wrong");
        // The wrong password is refused only after the server answers, so the toast is awaited.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast());
            }
        }, 5000));
        // A refused login opens nothing, stores no token and enables the button again for another
        // try.
        assertNull(nextStarted(login));
        assertFalse(login.isFinishing());
        assertNull(AppPreferences.getToken(context));
        assertTrue(login.findViewById(R.id.loginBTN).isEnabled());
    }

    @Test
    public void aLoginRefusedOrCutOffAtTheStartIsReportedAndKeepsMyId() throws Exception {
        AppPreferences.Settings.setFirstLaunch(context);
        logInAsAnna();
        // The stored credentials no longer match, so the login made at launch is refused.
        AppPreferences.setPassword(context, "changed-elsewhere");
        start(MainActivity.class, launcher());
        final String failed = context.getString(R.string.login_failed);
        advanceUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(failed);
            }
        });
        // A refused login must not clear the id saved by the earlier login.
        assertEquals("101", AppPreferences.getMyId(context));

        // Cleared so the check below cannot pass on the toast from the first launch.
        ShadowToast.reset();
        AppPreferences.setPassword(context, "anna-pass");
        // The right password is back, so any login_failed toast after this launch comes from the
        // failure set on the login path.
        PhotoNetworkServer.start().failNext("accounts/login", Integer.MAX_VALUE, 0);
        start(MainActivity.class, launcher());
        advanceUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(failed);
            }
        });
    }

    @Test
    public void searchReplacesTheListWithTheAccountsFound() throws Exception {
        MainActivity main = startLoggedIn();
        final ListView users = homeList(main);
        SearchView search = (SearchView) Shadows.shadowOf(main).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        // Typed on: only the last text is searched once typing pauses.
        search.setQuery("bor", false);
        search.setQuery("greta", false);
        advanceUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return users.getAdapter().getCount() == 1 && "greta".equals(username(users, 0));
            }
        });
        // Checked again after settling, so a late answer for "bor" cannot have replaced the
        // result.
        settle();
        assertEquals("greta", username(users, 0));
    }

    @Test
    public void drawerHeaderShowsMeAndMyCountersAndOpensMyProfile() throws Exception {
        AppPreferences.Settings.setFirstLaunch(context);
        logInAsAnna();
        MainActivity main = start(MainActivity.class, launcher());
        homeList(main);
        // Looked up in the drawer: the list rows hold views of the same ids.
        final View header = main.findViewById(R.id.nav_view);
        final TextView name = (TextView) header.findViewById(R.id.nameTV);
        advanceUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Anna Berg".equals(name.getText().toString());
            }
        });
        assertEquals("anna", ((TextView) header.findViewById(R.id.urlTV)).getText().toString());
        assertEquals("50", ((TextView) header.findViewById(R.id.coinsTV)).getText().toString());
        // Anna's own follows do not show as a followers badge here.
        assertEquals(View.GONE, header.findViewById(R.id.followersBadgeTV).getVisibility());
        // The coin features stay hidden while the app is not checked.
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.get_followers).isVisible());
        assertTrue(nav.getMenu().findItem(R.id.profile_promotion_text).isVisible());

        // The header opens the user's own profile, with the same extras a list row sends.
        header.findViewById(R.id.headerLL).performClick();
        Intent me = nextStarted(main);
        assertEquals(UserActivity.class.getName(), screen(me));
        assertEquals(ANNA_ID, me.getStringExtra("USER_ID"));
        assertEquals("anna", me.getStringExtra("USER_NAME"));
    }

    @Test
    public void exitLogsOutToTheLogin() throws Exception {
        MainActivity main = startLoggedIn();
        clickDrawerItem(main, R.id.exit);
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(main)));
        assertTrue(main.isFinishing());
        assertNull(AppPreferences.getToken(context));
        // Logging out clears the token and sets the relogin flag, so the launch below goes to
        // login instead of home.
        assertTrue(AppPreferences.isRelogined(context));
        // The next launch asks for the login again.
        assertEquals(LoginActivity.class.getName(), screen(nextStarted(start(MainActivity.class, launcher()))));
    }

    /** Moves the prompt's first-seen time 31 s back, as if the user had stayed that long. */
    private void thirtySecondsPass() {
        // Writes the key directly, one second past the 30 s mark: for a first-seen time t, t -
        // 31000 leaves the prompt 31 s old. commit() is synchronous, so the next resume already
        // sees the new time.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("LAST_CHECK_TO_GOOGLE",
                AppPreferences.getLastTimeCheckToGoogle(context) - 31000).commit();
    }

    @Test
    public void ratePromptShowsOnceThirtySecondsAfterTheFirstStartAndLinksTheStore() throws Exception {
        AppPreferences.Settings.setFirstLaunch(context);
        logInAsAnna();
        // setup() runs create, start and resume. Each pause().resume() lets the activity check the
        // prompt again, as when the user comes back to the app.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        MainActivity main = controller.get();
        controller.pause().resume();
        // Too early: less than 30 s since the first start.
        assertNull(ShadowDialog.getLatestDialog());

        thirtySecondsPass();
        controller.pause().resume();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Runs pending main-looper work before the positive button is used.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertEquals(main.getString(R.string.check_to_google_play_ok_thanks), ShadowToast.getTextOfLatestToast());

        // Reset so only a newly shown dialog can be found below. After a positive answer, the
        // prompt must not come back even once the time has passed again.
        ShadowDialog.reset();
        thirtySecondsPass();
        controller.pause().resume();
        assertNull(ShadowDialog.getLatestDialog());

        // After the prompt has been answered, the drawer's review item still opens the same store
        // page.
        clickDrawerItem(main, R.id.review);
        assertEquals(STORE, nextStarted(main).getDataString());
    }
}
