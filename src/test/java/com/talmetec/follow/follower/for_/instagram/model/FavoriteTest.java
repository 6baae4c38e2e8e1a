package com.talmetec.follow.follower.for_.instagram.model;

import static org.junit.Assert.assertEquals;

import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Robolectric supplies the Android environment that Realm needs to open its default file.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    private Realm realm;
    private Favorite favorite;

    @Before
    public void storeFavorite() {
        // Deletes the file the default instance opens, so each test starts with no Favorite,
        // History or Media rows from earlier tests.
        Realm.deleteRealm(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        favorite = realm.copyToRealm(new Favorite(7, "seven", "", null, "pic", "Seven", new RealmList<Media>(), 10, new RealmList<Follow>()));
        realm.commitTransaction();
    }

    @After
    public void close() {
        realm.close();
    }

    /**
     * Builds one feed item with an id, a taken_at time and a single image candidate.
     */
    private static JSONObject media(String id, long takenAt) throws Exception {
        JSONObject candidate = new JSONObject().put("url", "http://img/" + id);
        return new JSONObject().put("id", id).put("taken_at", takenAt)
                .put("image_versions2", new JSONObject().put("candidates", new JSONArray().put(candidate)));
    }

    private static JSONObject follow(long pk) throws Exception {
        return new JSONObject().put("pk", pk).put("username", "u" + pk).put("profile_pic_url", "p").put("full_name", "F");
    }

    /**
     * Today's History row, matched on createDate; null until something has opened it.
     */
    private History today() {
        return favorite.getHistoryList().where().equalTo("createDate", DateHandler.getOnlyDate()).findFirst();
    }

    @Test
    public void laterPostsGoIntoTodaysHistory() throws Exception {
        // The first answer only sets the baseline: no post counts as unread yet.
        favorite.setMedia(new JSONObject().put("items", new JSONArray().put(media("a", 1000))));
        assertEquals(0, (int) favorite.getNotReadMedia());
        // Opens today's history, so the next difference is recorded there.
        favorite.getHistoryForUpdate();
        // Only "b" is new, so unread goes from 0 to 1 and today's newMedia holds just "b", while
        // the stored list holds both.
        favorite.setMedia(new JSONObject().put("items", new JSONArray().put(media("b", 2000)).put(media("a", 1000))));

        Favorite stored = Realm.getDefaultInstance().where(Favorite.class).equalTo("id", 7L).findFirst();
        assertEquals(2, stored.getMedia().size());
        assertEquals(1, (int) stored.getNotReadMedia());
        assertEquals(1, today().getNewMedia().size());
        assertEquals("b", today().getNewMedia().get(0).getIdMedia());
    }

    @Test
    public void followChangesGoIntoTodaysHistory() throws Exception {
        favorite.setFollows(Arrays.asList(follow(1), follow(2)));
        assertEquals(0, (int) favorite.getNotReadFollows());
        favorite.getHistoryForUpdate();
        // Going from {1, 2} to {2, 3} removes 1 and adds 3, so unread follows is 2: one added plus
        // one removed.
        favorite.setFollows(Arrays.asList(follow(2), follow(3)));

        assertEquals(2, favorite.getFollows().size());
        assertEquals(3, favorite.getFollows().get(1).getId());
        assertEquals(1, today().getRemoveFollows().get(0).getId());
        assertEquals(3, today().getNewFollows().get(0).getId());
        assertEquals(2, (int) favorite.getNotReadFollows());
    }

    @Test
    public void aDaysFirstPostsOpenItsHistoryAndAnAnswerWithoutItemsChangesNothing() throws Exception {
        // An answer without "items" changes nothing, so the next call still only sets the
        // baseline.
        favorite.setMedia(new JSONObject());
        favorite.setMedia(new JSONObject().put("items", new JSONArray().put(media("a", 1000))));
        // There is no getHistoryForUpdate call here: the change itself opens today's history.
        favorite.setMedia(new JSONObject().put("items", new JSONArray().put(media("b", 2000)).put(media("a", 1000))));
        assertEquals("b", today().getNewMedia().get(0).getIdMedia());
    }

    @Test
    public void aDaysFirstFollowChangesOpenItsHistory() throws Exception {
        favorite.setFollows(Arrays.asList(follow(1)));
        // Again no explicit opening: the second list alone creates today's history, and it
        // replaces the stored follows.
        favorite.setFollows(Arrays.asList(follow(2)));
        assertEquals(2, today().getNewFollows().get(0).getId());
        assertEquals(2, favorite.getFollows().get(0).getId());
    }

    @Test
    public void aDaysFirstProfileChangeInATransactionOpensItsHistory() {
        // setBio on a managed object needs a transaction; the change still lands in today's
        // history.
        realm.beginTransaction();
        favorite.setBio("Walks");
        realm.commitTransaction();
        assertEquals("Walks", today().getNewBio());
    }
}
