/*
 * Declares a get/set pair for a stored record's single long id field.
 */
package io.realm;

public interface AdvertFollowsRealmProxyInterface {
    public long realmGet$id();
    public void realmSet$id(long value);
}
