/*
 * Declares get/set pairs for a media record with a primitive int id and a boxed Long created_time
 * that may be null.
 */
package io.realm;

public interface MediaRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public Long realmGet$created_time();
    public void realmSet$created_time(Long value);
    public String realmGet$photo_standard_resolution();
    public void realmSet$photo_standard_resolution(String value);
    public String realmGet$idMedia();
    public void realmSet$idMedia(String value);
}
