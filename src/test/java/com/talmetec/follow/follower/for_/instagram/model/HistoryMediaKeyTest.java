package com.talmetec.follow.follower.for_.instagram.model;

import static org.junit.Assert.assertEquals;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryMediaKeyTest {

    @Before
    public void emptyStore() {
        // Starts from an empty store, so the first key handed out is 0.
        Realm.deleteRealm(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
    }

    @Test
    public void keysAdvanceOnlyPastStoredRows() {
        assertEquals(0, new History().getId());
        // Building an object without storing it does not use up a key: both unsaved rows get 0.
        assertEquals(0, new History().getId());
        assertEquals(0, new Media().getId());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new History());
        realm.copyToRealmOrUpdate(new Media());
        realm.commitTransaction();
        realm.close();
        // Only stored rows move the key on: one stored row of each type makes the next key 1.
        assertEquals(1, new History().getId());
        assertEquals(1, new Media().getId());
    }
}
