package com.talmetec.follow.follower.for_.instagram.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.talmetec.follow.follower.for_.instagram.utils.DataBaseManager;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseManagerTest {

    private DataBaseManager manager;
    private Realm realm;

    @Before
    public void open() {
        // The default realm is deleted so each test starts with no tasks.
        Realm.deleteRealm(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        manager = new DataBaseManager(RuntimeEnvironment.getApplication());
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        // Both the test's instance and the manager's are closed.
        realm.close();
        manager.closeRealm();
    }

    /**
     * extraSteps sets all three step flags together. An order without them has nothing left to
     * wait for.
     */
    private static Orders order(String id, boolean extraSteps) {
        Orders order = new Orders();
        order.set_id(id);
        order.setOpen_3_day(extraSteps);
        order.setWith_review(extraSteps);
        order.setGood_review_top(extraSteps);
        return order;
    }

    private ActiveTasks finished(String id) {
        return realm.where(ActiveTasks.class).equalTo("id", id).equalTo("taskFinished", true).findFirst();
    }

    @Test
    public void activeTaskIsStoredOnceAndDoneAtOnceWithoutExtraSteps() {
        // The same id added twice is stored once: three adds give two rows. The order with no
        // extra steps is finished at once.
        manager.addToActiveTask(order("plain", false));
        manager.addToActiveTask(order("plain", false));
        manager.addToActiveTask(order("steps", true));
        assertEquals(2, realm.where(ActiveTasks.class).findAll().size());
        assertNotNull(finished("plain"));
        assertNull(finished("steps"));
    }

    @Test
    public void taskFinishesWhenACheckingStepFindsAllFiveDone() {
        Orders order = order("steps", true);
        manager.addToActiveTask(order);
        // The 15-second step is marked directly. The setters below mark the other four.
        realm.beginTransaction();
        OrdersCompleted completed = realm.createObject(OrdersCompleted.class);
        completed.setOrderId("steps");
        completed.setStart15secCompleted(true);
        realm.commitTransaction();

        manager.setLikeReviewCompleted(order);
        manager.setWriteReviewCompleted(order);
        manager.setStartThirdCompleted(order);
        assertNull(finished("steps"));
        // All five steps are now done, yet the task stays open: finishing is only checked inside
        // some setters, and calling the like-review setter again is what closes it.
        manager.setSearchInstallCompleted(order);
        assertNull(finished("steps"));
        manager.setLikeReviewCompleted(order);
        assertNotNull(finished("steps"));
    }
}
