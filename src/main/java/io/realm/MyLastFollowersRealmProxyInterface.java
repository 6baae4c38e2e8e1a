/*
 * Declares get/set pairs for a follower record with a long instaId and username, full name and
 * profile picture strings.
 */
package io.realm;

public interface MyLastFollowersRealmProxyInterface {
    public long realmGet$instaId();
    public void realmSet$instaId(long value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$full_name();
    public void realmSet$full_name(String value);
    public String realmGet$profile_picture();
    public void realmSet$profile_picture(String value);
}
