/*
 * Stores one snapshot of account changes as a Realm object: lists of added and removed Follow
 * entries, new Media, a follower count difference, a follower count and changed profile texts.
 * Both constructors take the primary key from getNextKey, which reads the highest stored History
 * id from the default Realm and adds one. Every other field is a plain getter and setter pair with
 * no checks, so lists, strings and counts may each be null.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class History extends RealmObject {
    /**
     * Primary key, filled by getNextKey in both constructors; setId replaces it, and Realm keeps
     * at most one row per key.
     */
    @PrimaryKey
    private long id;
    private String createDate;
    private RealmList<Follow> newFollows;
    private RealmList<Follow> removeFollows;
    private RealmList<Media> newMedia;
    /**
     * Boxed Integer, like newFollowed_by, so an absent value stays null rather than 0; callers
     * that unbox it must check for null first.
     */
    private Integer differenceFollowed_by;
    private Integer newFollowed_by;
    private String newUsername;
    private String newBio;
    private String newWebsite;
    private String newProfile_picture;
    private String newFull_name;

    /**
     * Realm needs a public no-argument constructor to build instances, and this one still opens
     * the default Realm through getNextKey, so Realm must be set up before any History is created.
     */
    public History() {
        id = getNextKey();
    }

    /**
     * Sets every field except newFollowed_by, which stays null until setNewFollowed_by is called;
     * the lists are kept as the very objects passed in.
     */
    public History(String createDate, RealmList<Follow> newFollows, RealmList<Follow> removeFollows, RealmList<Media> newMedia, Integer differenceFollowed_by, String newUsername, String newBio, String newWebsite, String newProfile_picture, String newFull_name) {
        id = getNextKey();
        this.createDate = createDate;
        this.newFollows = newFollows;
        this.removeFollows = removeFollows;
        this.newMedia = newMedia;
        this.differenceFollowed_by = differenceFollowed_by;
        this.newUsername = newUsername;
        this.newBio = newBio;
        this.newWebsite = newWebsite;
        this.newProfile_picture = newProfile_picture;
        this.newFull_name = newFull_name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public RealmList<Follow> getNewFollows() {
        return newFollows;
    }

    public void setNewFollows(RealmList<Follow> newFollows) {
        this.newFollows = newFollows;
    }

    public RealmList<Follow> getRemoveFollows() {
        return removeFollows;
    }

    public void setRemoveFollows(RealmList<Follow> removeFollows) {
        this.removeFollows = removeFollows;
    }

    public RealmList<Media> getNewMedia() {
        return newMedia;
    }

    public void setNewMedia(RealmList<Media> newMedia) {
        this.newMedia = newMedia;
    }

    public Integer getDifferenceFollowed_by() {
        return differenceFollowed_by;
    }

    public void setDifferenceFollowed_by(Integer differenceFollowed_by) {
        this.differenceFollowed_by = differenceFollowed_by;
    }

    public Integer getNewFollowed_by() {
        return newFollowed_by;
    }

    public void setNewFollowed_by(Integer newFollowed_by) {
        this.newFollowed_by = newFollowed_by;
    }

    public String getNewUsername() {
        return newUsername;
    }

    public void setNewUsername(String newUsername) {
        this.newUsername = newUsername;
    }

    public String getNewBio() {
        return newBio;
    }

    public void setNewBio(String newBio) {
        this.newBio = newBio;
    }

    public String getNewWebsite() {
        return newWebsite;
    }

    public void setNewWebsite(String newWebsite) {
        this.newWebsite = newWebsite;
    }

    public String getNewProfile_picture() {
        return newProfile_picture;
    }

    public void setNewProfile_picture(String newProfile_picture) {
        this.newProfile_picture = newProfile_picture;
    }

    public String getNewFull_name() {
        return newFull_name;
    }

    public void setNewFull_name(String newFull_name) {
        this.newFull_name = newFull_name;
    }

    /**
     * Returns 0 when no History is stored, otherwise the largest stored id plus one; for stored
     * ids 0, 1 and 4 the max is 4 and the key is 5. The default instance is closed before
     * returning, so each call opens and releases its own Realm reference.
     */
    public int getNextKey() {
        Realm realm = Realm.getDefaultInstance();
        // max returns null on an empty table, which is why the null test comes before intValue;
        // the query runs twice, once for the test and once for the value.
        int key = (realm.where(History.class).max("id") == null) ? 0 :
                realm.where(History.class).max("id").intValue() + 1;
        realm.close();
        return key;
    }
}
