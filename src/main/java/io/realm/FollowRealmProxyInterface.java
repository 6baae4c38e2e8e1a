/*
 * Declares get/set pairs for a follow record's long id and its username, full name and profile
 * picture strings.
 */
package io.realm;

public interface FollowRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
    public String realmGet$username();
    public void realmSet$username(String value);
    public String realmGet$full_name();
    public void realmSet$full_name(String value);
    public String realmGet$profile_picture();
    public void realmSet$profile_picture(String value);
}
