/*
 * Declares paired realmGet$/realmSet$ accessors for a stored profile record: text fields, a
 * primitive follower count, four nullable notRead counters, and three RealmList links to Media,
 * Follow and History records. Each getter has a setter taking the same type, so each field is read
 * and written through this interface.
 */
package io.realm;

import com.talmetec.follow.follower.for_.instagram.model.Follow;
import com.talmetec.follow.follower.for_.instagram.model.History;
import com.talmetec.follow.follower.for_.instagram.model.Media;

public interface FavoriteRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$full_name();
    public void realmSet$full_name(String value);
    public String realmGet$profile_picture();
    public void realmSet$profile_picture(String value);
    public String realmGet$bio();
    public void realmSet$bio(String value);
    public String realmGet$website();
    public void realmSet$website(String value);
    public int realmGet$followed_by();
    public void realmSet$followed_by(int value);
    /**
     * The media, follows and historyList accessors return RealmList values holding linked records
     * rather than plain values.
     */
    public RealmList<Media> realmGet$media();
    public void realmSet$media(RealmList<Media> value);
    public RealmList<Follow> realmGet$follows();
    public void realmSet$follows(RealmList<Follow> value);
    /**
     * The notRead counters are boxed Integer, so they can be null, unlike the primitive int
     * followed_by.
     */
    public Integer realmGet$notReadPage();
    public void realmSet$notReadPage(Integer value);
    public Integer realmGet$notReadMedia();
    public void realmSet$notReadMedia(Integer value);
    public Integer realmGet$notReadFollows();
    public void realmSet$notReadFollows(Integer value);
    public Integer realmGet$notReadFollowers();
    public void realmSet$notReadFollowers(Integer value);
    public RealmList<History> realmGet$historyList();
    public void realmSet$historyList(RealmList<History> value);
}
