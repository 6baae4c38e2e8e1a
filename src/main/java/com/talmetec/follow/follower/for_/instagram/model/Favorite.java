/*
 * Persists a tracked profile in Realm and turns each refresh of its fields into a per-day History
 * entry plus unread counters. Setters for bio, full name, follower count, media and follows
 * compare incoming values with the stored ones. A difference is written into the History that
 * getHistoryForUpdate returns for the current date, and the matching notRead counter grows.
 * setMedia and setFollows parse JSON and write inside transactions on the default Realm instance.
 * The other setters write fields directly, so on a managed instance Realm requires the caller to
 * have a write transaction open.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import com.talmetec.follow.follower.for_.instagram.UILApplication;
import com.talmetec.follow.follower.for_.instagram.utils.DateHandler;
import com.talmetec.follow.follower.for_.instagram.utils.NotificationManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Favorite extends RealmObject {

    /**
     * Primary key, so copyToRealmOrUpdate of a Favorite with the same id overwrites the stored row
     * instead of adding one.
     */
    @PrimaryKey
    private long id;
    private String username;
    private String bio;
    private String website;
    private String profile_picture;
    private String full_name;
    /**
     * Media seen so far; setMedia only appends to it and never removes entries.
     */
    private RealmList<Media> media;
    private int followed_by;
    /**
     * Current follows; setFollows diffs against this list and then replaces its whole content.
     */
    private RealmList<Follow> follows;
    /**
     * One History per date, looked up by createDate in getHistoryForUpdate.
     */
    private RealmList<History> historyList;
    /**
     * The unread counters are Integer and are read through getters that map null to 0, so a row
     * holding null in these columns still adds up correctly.
     */
    private Integer notReadMedia = 0;
    private Integer notReadFollows = 0;
    private Integer notReadFollowers = 0;
    private Integer notReadPage = 0;

    /**
     * Realm creates instances through this no-arg constructor; the counters are set to 0 here too.
     */
    public Favorite() {
        notReadMedia = 0;
        notReadFollows = 0;
        notReadFollowers = 0;
        notReadPage = 0;
    }

    /**
     * historyList is left null here, so setHistoryList must be called before any setter that
     * reaches getHistoryForUpdate.
     */
    public Favorite(long id, String username, String bio, String website, String profile_picture, String full_name, RealmList<Media> media, int followed_by, RealmList<Follow> follows) {
        this.id = id;
        this.username = username;
        this.bio = bio;
        this.website = website;
        this.profile_picture = profile_picture;
        this.full_name = full_name;
        this.media = media;
        this.followed_by = followed_by;
        this.follows = follows;
        notReadMedia = 0;
        notReadFollows = 0;
        notReadFollowers = 0;
        notReadPage = 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        // A differing non-null value is logged to History and counts as one unread page change
        // before it is stored.
        if (bio != null && !bio.equals(this.bio)) {
            L.d("getHistoryForUpdate setBio");
            History historyForUpdate = getHistoryForUpdate();
            historyForUpdate.setNewBio(bio);
            addNotReadPage(1);
        }
        this.bio = bio;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        if (website == null || this.website == null) {
            this.website = website;
        } else {
            this.website = website;
        }
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    public void setProfile_picture(String profile_picture) {
        if (!profile_picture.equals(this.profile_picture)) {
            L.d("getHistoryForUpdate setProfile_picture");
        }
        this.profile_picture = profile_picture;
    }

    public String getFull_name() {
        return full_name;
    }

    public void setFull_name(String full_name) {
        // A change is handled the same way as bio.
        if (full_name != null && !full_name.equals(this.full_name)) {
            L.d("getHistoryForUpdate setFull_name");
            History historyForUpdate = getHistoryForUpdate();
            historyForUpdate.setNewFull_name(full_name);
            addNotReadPage(1);
        }
        this.full_name = full_name;
    }

    public RealmList<Media> getMedia() {
        return media;
    }

    /**
     * Reads the items array and stores each item whose id is not yet in the media list as a Media
     * row, then reports new ones to History and sends a notification. Each stored item gets its
     * own write transaction, and the list append and History update share one more. The image URL
     * is the first candidate of image_versions2, taken from the first carousel entry when the item
     * has carousel_media.
     */
    public void setMedia(JSONObject media) {
        Realm realm = Realm.getDefaultInstance();
        try {
            JSONArray items = media.getJSONArray("items");
            List<Media> newMedia = new RealmList<>();
            // Snapshot of the media known before this call, kept apart so the later diff sees the
            // old state even after new items are stored.
            List<Media> mediaList = new ArrayList<>();
            for (Media currentMedia : getMedia()) {
                mediaList.add(currentMedia);
            }
            L.d("getMedia() = " + getMedia());
            for (int i = 0; i < items.length(); i++) {
                // An item is stored only when the list is empty or no element has the same
                // idMedia, so ids already present are skipped.
                if (getMedia() == null || getMedia().isEmpty() || getMedia().where().equalTo("idMedia", items.getJSONObject(i).getString("id")).findAll().isEmpty()) {
                    realm.beginTransaction();
                    Media m = new Media();
                    m.setIdMedia(items.getJSONObject(i).getString("id"));
                    m.setCreated_time(items.getJSONObject(i).getLong("taken_at"));
                    String url;
                    if (items.getJSONObject(i).has("carousel_media")) {
                        url = items.getJSONObject(i).getJSONArray("carousel_media").getJSONObject(0).getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(0).getString("url");
                    } else {
                        url = items.getJSONObject(i).getJSONObject("image_versions2").getJSONArray("candidates").optJSONObject(0).getString("url");
                    }
                    m.setPhoto_standard_resolution(url);
                    // copyToRealmOrUpdate returns the managed copy; that copy, not m, is what gets
                    // collected and later added to the list.
                    Media storedMedia = realm.copyToRealmOrUpdate(m);
                    newMedia.add(storedMedia);
                    realm.commitTransaction();
                    L.d("setMedia media text = " + storedMedia.getIdMedia());
                }
            }
            // Diffs the stored items against the snapshot; see getNewMedia for which ones count as
            // reported.
            List<Media> reportedMedia = getNewMedia(newMedia, mediaList);
            L.d("setMedia newMedia = " + reportedMedia);
            realm.beginTransaction();
            if (reportedMedia != null && !reportedMedia.isEmpty()) {
                reportedMedia = realm.copyToRealmOrUpdate(reportedMedia);
                History historyForUpdate = getHistoryForUpdate();
                historyForUpdate.getNewMedia().addAll(reportedMedia);
                addNotReadMedia(reportedMedia.size());
                // A notification goes out only when at least one item is reported, after the
                // counter has already grown.
                NotificationManager.sendNotif(UILApplication.context, this);

            }
            // Appended after the History update, so every stored item reaches the list whether or
            // not it was reported.
            if (!newMedia.isEmpty()) {
                getMedia().addAll(newMedia);
            }
            for (Media m : newMedia) {
                L.d("setMedia media.getIdMedia() = " + m.getIdMedia());
            }
            realm.commitTransaction();
            realm.close();
        } catch (JSONException e) {
            if (realm != null) {
                if (realm.isInTransaction()) {
                    realm.commitTransaction();
                }
                realm.close();
            }
            e.printStackTrace();
        }
    }

    public int getFollowed_by() {
        return followed_by;
    }

    /**
     * Example: stored 100, new 120 writes a difference of 20 into today's History. The new count
     * is recorded and notReadFollowers grows by 1 on each call, whether or not the value changed.
     */
    public void setFollowed_by(int followed_by) {
        History historyForUpdate = getHistoryForUpdate();
        if (followed_by != this.followed_by) {
            L.d("getHistoryForUpdate setNewFollowed_by");
            historyForUpdate.setDifferenceFollowed_by(followed_by - this.followed_by);
        }
        historyForUpdate.setNewFollowed_by(followed_by);
        addNotReadFollowers(1);
        this.followed_by = followed_by;
    }

    public RealmList<Follow> getFollows() {
        return follows;
    }

    public void setFollows(RealmList<Follow> follows) {
        this.follows = follows;
    }

    /**
     * Builds Follow objects from pk, username, profile_pic_url and full_name. A missing key throws
     * before the transaction starts, and later errors cancel it, so a failing call stores nothing.
     * Gone and added follows are computed before any write, each replaces the matching History
     * list for today, and the stored list is then replaced. Example: stored ids {1,2,3} and new
     * {2,3,4} give gone {1} and added {4}, and notReadFollows grows by 2.
     */
    public void setFollows(List<JSONObject> follows) {
        Realm realm = Realm.getDefaultInstance();
        List<Follow> newFollows = new RealmList<>();
        try {
            for (JSONObject nextFollow : follows) {
                newFollows.add(new Follow(nextFollow.getLong("pk"), nextFollow.getString("username"), nextFollow.getString("profile_pic_url"), nextFollow.getString("full_name")));
            }
            List<Follow> goneFollows = getGoneFollows(newFollows);
            List<Follow> addedFollows = getNewFollows(newFollows);
            realm.beginTransaction();
            if (goneFollows != null && !goneFollows.isEmpty()) {
                goneFollows = realm.copyToRealmOrUpdate(goneFollows);
                L.d("getHistoryForUpdate goneFollows");
                History historyForUpdate = getHistoryForUpdate();
                historyForUpdate.getRemoveFollows().clear();
                historyForUpdate.getRemoveFollows().addAll(goneFollows);
                addNotReadFollows(goneFollows.size());
            }
            if (addedFollows != null && !addedFollows.isEmpty()) {
                addedFollows = realm.copyToRealmOrUpdate(addedFollows);
                L.d("getHistoryForUpdate newFollows");
                History historyForUpdate = getHistoryForUpdate();
                historyForUpdate.getNewFollows().clear();
                historyForUpdate.getNewFollows().addAll(addedFollows);
                addNotReadFollows(addedFollows.size());
            }
            // The new list is made managed before it replaces the old one; thanks to the primary
            // key, existing Follow rows are updated in place.
            newFollows = realm.copyToRealmOrUpdate(newFollows);
            getFollows().clear();
            getFollows().addAll(newFollows);
            realm.commitTransaction();
            realm.close();
        } catch (Exception e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
            e.printStackTrace();
        }
    }

    /**
     * Stored follows whose id is absent from the new list, compared through Follow.equals. Returns
     * null when nothing is stored yet, so the first load reports no removals.
     */
    private List<Follow> getGoneFollows(List<Follow> newFollows) {
        List<Follow> goneFollows;
        if (follows == null || follows.isEmpty()) {
            goneFollows = null;
        } else {
            goneFollows = new RealmList<>();
            for (Follow currentFollow : follows) {
                boolean isGone = true;
                for (Follow newFollow : newFollows) {
                    if (newFollow.equals(currentFollow)) {
                        isGone = false;
                        break;
                    }
                }
                if (isGone) {
                    goneFollows.add(currentFollow);
                }
            }
        }
        return goneFollows;
    }

    /**
     * Mirror of getGoneFollows: incoming follows whose id is not stored. It is also null on the
     * first load, so an initial list is not counted as new follows.
     */
    private List<Follow> getNewFollows(List<Follow> newFollows) {
        List<Follow> newFollow;
        if (follows == null || follows.isEmpty()) {
            newFollow = null;
        } else {
            newFollow = new RealmList<>();
            for (Follow nextFollow : newFollows) {
                boolean isNew = true;
                for (Follow currentFollow : follows) {
                    if (nextFollow.equals(currentFollow)) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew) {
                    newFollow.add(nextFollow);
                }
            }
        }
        return newFollow;
    }

    /**
     * Returns null when the snapshot is empty, so the first fetch reports no media. Otherwise only
     * items created strictly after the first snapshot entry are kept. Example: with that entry at
     * 1000, an item at 1200 is reported and one at 900 is not.
     */
    private List<Media> getNewMedia(List<Media> mediaList, List<Media> currentMedia) {
        List<Media> newMedia;
        if (currentMedia == null || currentMedia.isEmpty()) {
            newMedia = null;
        } else {
            Long firstCreateDate = currentMedia.get(0).getCreated_time();
            newMedia = new RealmList<>();
            int i = 0;
            for (Media nextMedia : mediaList) {
                L.d("test 1 newMedia = " + nextMedia.getIdMedia() + " i = " + i);
                boolean isNew = true;
                for (Media current : currentMedia) {
                    L.d("test 2 newMedia = " + nextMedia.getIdMedia() + " currentMedia = " + current);
                    if (nextMedia.equals(current.getIdMedia())) {
                        isNew = false;
                        break;
                    }
                }
                if (isNew && nextMedia.getCreated_time() > firstCreateDate) {
                    newMedia.add(nextMedia);
                }
                i++;
            }
        }
        return newMedia;
    }

    public RealmList<History> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(RealmList<History> historyList) {
        this.historyList = historyList;
    }

    /**
     * Keeps one History per date string from DateHandler.getOnlyDate(). A missing entry is created
     * and appended in its own write transaction, or in the caller's when one is already open.
     */
    public History getHistoryForUpdate() {
        Realm realm = Realm.getDefaultInstance();
        String currentDate = DateHandler.getOnlyDate();
        History history = getHistoryList().where().equalTo("createDate", currentDate).findFirst();
        if (history == null) {
            L.d("getHistoryForUpdate new");
            // Joining an open transaction is needed because setMedia and setFollows call this
            // inside their own, and Realm rejects a nested beginTransaction.
            boolean ownTransaction = !realm.isInTransaction();
            if (ownTransaction) {
                realm.beginTransaction();
            }
            // copyToRealm returns the managed History, whose date can then be set within the same
            // transaction.
            history = realm.copyToRealm(new History());
            history.setCreateDate(currentDate);
            getHistoryList().add(history);
            if (ownTransaction) {
                realm.commitTransaction();
            }
        }
        L.d("getHistoryForUpdate");
        realm.close();
        return history;
    }

    public Integer getNotReadMedia() {
        return notReadMedia == null ? 0 : notReadMedia;
    }

    public void addNotReadMedia(Integer notReadMedia) {
        // Adds to the current value, with null read as 0. Example: 3 unread plus 2 reported gives
        // 5.
        this.notReadMedia = getNotReadMedia() + notReadMedia;
    }

    public Integer getNotReadFollows() {
        return notReadFollows == null ? 0 : notReadFollows;
    }

    public void addNotReadFollows(Integer notReadFollows) {
        this.notReadFollows = getNotReadFollows() + notReadFollows;
    }

    public Integer getNotReadFollowers() {
        return notReadFollowers == null ? 0 : notReadFollowers;
    }

    public void addNotReadFollowers(Integer notReadFollowers) {
        this.notReadFollowers = getNotReadFollowers() + notReadFollowers;
    }

    public Integer getNotReadPage() {
        return notReadPage == null ? 0 : notReadPage;
    }

    public void addNotReadPage(Integer notReadPage) {
        this.notReadPage = getNotReadPage() + notReadPage;
    }

    /**
     * Each clear method zeroes one counter, discarding what the matching add method accumulated.
     */
    public void clearNotReadPage() {
        this.notReadPage = 0;
    }

    public void clearNotReadFollowers() {
        this.notReadFollowers = 0;
    }

    public void clearNotReadFollows() {
        this.notReadFollows = 0;
    }

    public void clearNotReadMedia() {
        this.notReadMedia = 0;
    }

}
