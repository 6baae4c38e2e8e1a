package com.talmetec.follow.follower.for_.instagram.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.core.InstagramApi;
import com.talmetec.follow.follower.for_.instagram.core.receivers.Alarm;
import com.talmetec.follow.follower.for_.instagram.core.services.CheckChangeStatusService;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.model.AdvertStatistics;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.model.Follow;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.model.Media;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.view.activity.HistoryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.HistoryAllActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.SettingsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;

import io.realm.Realm;
import io.realm.RealmList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Jobs 14 (favourites' history) and 15 (the background check and its settings). */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest extends ScreenTestBase {

    /**
     * 24 × 3600 × 1000 = 86,400,000 ms.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private Realm realm;

    @Before
    public void openRealm() {
        // Every test runs as a paid user with its own Realm instance, which is closed after it.
        AppPreferences.setPaidVersion(context, true);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void closeRealm() {
        realm.close();
    }

    @Test
    public void historyListShowsBadgesOpensTheTabsAndDeletes() throws Exception {
        storeBorisWithChanges(new Date());
        HistoryAllActivity list = start(HistoryAllActivity.class);
        ListView usersLV = list.findViewById(R.id.usersLV);
        TextView badge = usersLV.getAdapter().getView(0, null, usersLV).findViewById(R.id.unReadTV);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // One unread post, follow, follower and page, each added as 1 in storeBorisWithChanges.
        assertEquals("4", badge.getText().toString());

        shadowOf(usersLV).performItemClick(0);
        HistoryActivity history = start(HistoryActivity.class, nextStarted(list));
        assertEquals("Boris Lind", history.getTitle().toString());
        ViewPager pager = history.findViewById(R.id.container);
        assertEquals(history.getString(R.string.history_act_media) + " (1)", pager.getAdapter().getPageTitle(0));
        assertEquals(1, tab(pager, 0).getChildrenCount(0));
        JSONObject follow = (JSONObject) tab(pager, 1).getChild(0, 0);
        assertEquals("clara", follow.getString("username"));
        assertEquals(history.getString(R.string.history_followes_added_follow), follow.getString("text"));
        assertEquals(View.VISIBLE, pager.getChildAt(2).findViewById(R.id.graphLC).getVisibility());
        assertFalse(((LineChart) pager.getChildAt(2).findViewById(R.id.graphLC)).isEmpty());
        assertTrue(((JSONObject) tab(pager, 3).getChild(0, 0)).getString("text").endsWith("Cats and dogs"));
        // Opening the history marks it read in the list's data.
        assertEquals(0, ((JSONObject) usersLV.getAdapter().getItem(0)).getInt("unread"));

        shadowOf(history).clickMenuItem(R.id.action_delete);
        // The delete and finish run on the main looper, so it is idled before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(history.isFinishing());
        assertEquals(0, realm.where(Favorite.class).findAll().size());
        assertEquals(0, realm.where(History.class).findAll().size());
        assertEquals(0, usersLV.getAdapter().getCount());
    }

    @Test
    public void historyOpensTheProfileByNameAndShowsPostDaysNewestFirst() throws Exception {
        // Stored two days back, so the post made with it falls two days before now.
        Favorite boris = storeBorisWithChanges(new Date(System.currentTimeMillis() - 2 * DAY));
        realm.beginTransaction();
        // a check stores the feed's new posts newest first
        boris.getHistoryList().get(0).getNewMedia().add(realm.copyToRealm(media("2005_102", 0)));
        boris.getHistoryList().get(0).getNewMedia().add(realm.copyToRealm(media("2004_102", -DAY)));
        realm.commitTransaction();
        Intent intent = new Intent(context, HistoryActivity.class).putExtra(HistoryActivity.USER_ID, "102");
        HistoryActivity history = start(HistoryActivity.class, intent);
        ExpandableListAdapter posts = tab((ViewPager) history.findViewById(R.id.container), 0);
        assertEquals("2005_102", ((Media) posts.getChild(0, 0)).getIdMedia());
        assertEquals("2004_102", ((Media) posts.getChild(1, 0)).getIdMedia());
        // Posts from different days sit in separate groups, newest first.
        assertEquals("2003_102", ((Media) posts.getChild(2, 0)).getIdMedia());

        shadowOf(history).clickMenuItem(R.id.action_profile);
        Intent profile = nextStarted(history);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("102", profile.getStringExtra(UserActivity.USER_ID));
        assertEquals("boris", profile.getStringExtra(UserActivity.USER_NAME));
    }

    @Test
    public void settingsSwitchSchedulesTheCheckThatRecordsNewPostsAndFollows() throws Exception {
        logInAsAnna();
        storeFavorite();
        SettingsActivity settings = start(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.parseHistoryCB)).performClick();
        // Clicking the box starts the service; it is then created and run by hand with that
        // intent.
        Intent service = shadowOf(settings).getNextStartedService();
        Robolectric.buildService(CheckChangeStatusService.class, service).create().startCommand(0, 1);
        // The service does its work in delayed posts, so the looper clock is moved 7 s ahead.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // The check repeats every 30 minutes: 1,800,000 ms.
        assertEquals(30 * 60000, alarm.getIntervalMs());
        // Notification 19 is shown while the check is on; switchingTheHistoryOffCancelsTheCheck
        // asserts it gone.
        assertNotNull(notifications().getNotification(19));
        // Later checks fire the alarm's own saved intent, so they go through the broadcast as
        // scheduled.
        Intent fire = shadowOf(alarm.operation).getSavedIntent();

        final Favorite anna = check(fire, 5);
        assertEquals(1, realm.where(AdvertStatistics.class).findAll().size());
        PhotoNetworkServer.start().addPost(101, "1007_101", System.currentTimeMillis() / 1000);
        // Greta (107) is followed so the next check finds one more follow: 5 becomes 6.
        followGreta();
        realm.beginTransaction();
        // The first record is moved to yesterday so the next check starts a new day's record.
        anna.getHistoryList().get(0).setCreateDate(DateHandler.getOnlyDate(new Date(System.currentTimeMillis() - DAY)));
        realm.commitTransaction();

        check(fire, 6);
        History today = anna.getHistoryForUpdate();
        assertEquals("1007_101", today.getNewMedia().get(0).getIdMedia());
        assertEquals(107, today.getNewFollows().get(0).getId());
        // One new post plus one new follow.
        assertEquals(2, (int) anna.getNotReadFollows() + anna.getNotReadMedia());
        Notification post = notifications().getNotification(1);
        assertEquals("Anna Berg", post.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("101", shadowOf(post.contentIntent).getSavedIntent().getStringExtra("USER_ID"));
        // The second check on the same day adds no statistics row.
        assertEquals(1, realm.where(AdvertStatistics.class).findAll().size());
    }

    @Test
    public void aSecondCheckOnTheSameDayTakesOnlyPostsAndPushOffPostsNothing() throws Exception {
        logInAsAnna();
        AppPreferences.Settings.setIsPush(context, false);
        Intent fire = new Intent(context, Alarm.class);
        final Favorite anna = check(storeFavorite(), fire, 5);
        PhotoNetworkServer.start().addPost(101, "1007_101", System.currentTimeMillis() / 1000);
        followGreta();
        new Alarm().onReceive(context, fire);
        assertTrue(waitAdvancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return anna.getNotReadMedia() == 1;
            }
        }));
        // Lets late writes finish before asserting that follows did not change.
        waitAdvancing(null);
        assertEquals(5, anna.getFollows().size());
        assertEquals(0, (int) anna.getNotReadFollows());
        // Push is off, so the new post posts no notification.
        assertNull(notifications().getNotification(1));
    }

    @Test
    public void aCheckWithNoFavouritesStillRecordsTheDaysStatistics() throws Exception {
        logInAsAnna();
        // Reopened at the end so @After has an open instance to close.
        realm.close();
        new Alarm().onReceive(context, new Intent(context, Alarm.class));
        assertTrue(waitAdvancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Realm screen = Realm.getDefaultInstance(); // as a screen opened meanwhile
                int rows = screen.where(AdvertStatistics.class).findAll().size();
                screen.close();
                return rows == 1;
            }
        }));
        realm = Realm.getDefaultInstance();
    }

    @Test
    public void switchingTheHistoryOffCancelsTheCheck() {
        // History is switched on and the alarm set first, so the click below turns the check off.
        AppPreferences.Settings.setHistoryParseEnable(context, true);
        new Alarm().SetAlarm(context);
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        SettingsActivity settings = start(SettingsActivity.class);
        ((CheckBox) settings.findViewById(R.id.parseHistoryCB)).performClick();
        assertNull(shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
        assertNull(notifications().getNotification(19));
        assertNull(shadowOf(settings).getNextStartedService());
    }

    private Favorite storeFavorite() {
        realm.beginTransaction();
        Favorite anna = realm.copyToRealm(new Favorite(101, "anna", "Walks and photos", null, "pic", "Anna Berg",
                new RealmList<Media>(), 4, new RealmList<Follow>()));
        realm.commitTransaction();
        return anna;
    }

    /** Delivers the alarm's broadcast and waits until the favourite holds the given number of follows. */
    private Favorite check(Intent fire, int follows) {
        // The id field is a long, hence 101L.
        return check(realm.where(Favorite.class).equalTo("id", 101L).findFirst(), fire, follows);
    }

    private Favorite check(final Favorite favorite, Intent fire, final int follows) {
        new Alarm().onReceive(context, fire);
        assertTrue(waitAdvancing(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return favorite.getFollows().size() == follows;
            }
        }));
        // After the condition holds, 0.8 s more lets trailing writes of the same check land.
        waitAdvancing(null);
        return favorite;
    }

    private void followGreta() {
        // A one-element array lets the anonymous listener hand back the answer.
        final JSONObject[] answer = new JSONObject[1];
        InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void failure() {
            }
        }, "107");
        // A failure leaves the answer null, so the wait times out and the assertion fails.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        }, 3000));
    }

    /** Idles the main looper with its clock moving (the check waits on delayed posts); null waits 0.8 s. */
    private static boolean waitAdvancing(Callable<Boolean> condition) {
        // Allows 8 s for a condition, or a fixed 0.8 s with null. It returns false on timeout with
        // a condition, and true with null.
        long end = System.currentTimeMillis() + (condition == null ? 800 : 8000);
        try {
            while (System.currentTimeMillis() < end) {
                // Moves the looper clock by 50 ms so delayed posts run. The 20 ms real sleep lets
                // network threads progress.
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
                if (condition != null && condition.call()) {
                    return true;
                }
                Thread.sleep(20);
            }
            return condition == null;
        } catch (Exception e) {
            // A condition that throws fails the test instead of being taken as false.
            throw new AssertionError(e);
        }
    }

    private Favorite storeBorisWithChanges(Date day) {
        realm.beginTransaction();
        Favorite boris = realm.copyToRealm(new Favorite(102, "boris", "", null, "pic", "Boris Lind",
                new RealmList<Media>(), 3, new RealmList<Follow>()));
        RealmList<Follow> follows = new RealmList<>();
        follows.add(new Follow(103, "clara", "pic", "Clara Moss"));
        RealmList<Media> posts = new RealmList<>();
        // The offset puts the post on the history's day.
        posts.add(media("2003_102", day.getTime() - System.currentTimeMillis()));
        History history = realm.copyToRealm(new History(DateHandler.getOnlyDate(day), follows, new RealmList<Follow>(),
                posts, null, null, "Cats and dogs", null, null, null));
        history.setNewFollowed_by(3);
        boris.getHistoryList().add(history);
        boris.addNotReadMedia(1);
        boris.addNotReadFollows(1);
        boris.addNotReadFollowers(1);
        // The four counters add up to the badge value 4.
        boris.addNotReadPage(1);
        realm.commitTransaction();
        return boris;
    }

    private static Media media(String id, long fromNow) {
        Media media = new Media();
        media.setIdMedia(id);
        // fromNow is in milliseconds, while created time is stored in seconds.
        media.setCreated_time((System.currentTimeMillis() + fromNow) / 1000);
        media.setPhoto_standard_resolution("http://img/" + id);
        return media;
    }

    private static ExpandableListAdapter tab(ViewPager pager, int position) {
        // Reads the pager child at this index, not the page by adapter position.
        return ((ExpandableListView) pager.getChildAt(position).findViewById(R.id.historyLV)).getExpandableListAdapter();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(context.getSystemService(NotificationManager.class));
    }
}
