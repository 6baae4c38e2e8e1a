/*
 * Declares the same instaId, username, full name and profile picture accessors as the
 * last-followers record, plus an unfollowDate pair.
 */
package io.realm;

public interface MyUnFollowersRealmProxyInterface {
    public long realmGet$instaId();
    public void realmSet$instaId(long value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$full_name();
    public void realmSet$full_name(String value);
    public String realmGet$profile_picture();
    public void realmSet$profile_picture(String value);
    /**
     * unfollowDate is a primitive long, so it cannot be null.
     */
    public long realmGet$unfollowDate();
    public void realmSet$unfollowDate(long value);
}
