/*
 * Declares get/set pairs for a history record: new username, name, picture, website and bio
 * strings, a new follower count, linked lists of new Media, added Follows and removed Follows, a
 * follower-count difference, and a creation date held as a String.
 */
package io.realm;

import com.talmetec.follow.follower.for_.instagram.model.Follow;
import com.talmetec.follow.follower.for_.instagram.model.Media;

public interface HistoryRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$newUsername();
    public void realmSet$newUsername(String value);
    public String realmGet$newFull_name();
    public void realmSet$newFull_name(String value);
    public String realmGet$newProfile_picture();
    public void realmSet$newProfile_picture(String value);
    /**
     * newFollowed_by and differenceFollowed_by are boxed Integer, so either may be null.
     */
    public Integer realmGet$newFollowed_by();
    public void realmSet$newFollowed_by(Integer value);
    public String realmGet$newWebsite();
    public void realmSet$newWebsite(String value);
    public String realmGet$newBio();
    public void realmSet$newBio(String value);
    public RealmList<Media> realmGet$newMedia();
    public void realmSet$newMedia(RealmList<Media> value);
    public RealmList<Follow> realmGet$newFollows();
    public void realmSet$newFollows(RealmList<Follow> value);
    /**
     * removeFollows has the same Follow element type as newFollows, so only the accessor name
     * tells the two lists apart.
     */
    public RealmList<Follow> realmGet$removeFollows();
    public void realmSet$removeFollows(RealmList<Follow> value);
    public Integer realmGet$differenceFollowed_by();
    public void realmSet$differenceFollowed_by(Integer value);
    public String realmGet$createDate();
    public void realmSet$createDate(String value);
}
