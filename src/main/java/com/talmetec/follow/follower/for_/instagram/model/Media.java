/*
 * Realm object for one media item, holding a media id string, a creation time and a photo address,
 * keyed by a local int id. The constructor takes that id from getNextKey, which counts up from the
 * highest stored Media id. equals ignores the local id and compares only idMedia, so it also
 * matches a bare id string.
 */
package com.talmetec.follow.follower.for_.instagram.model;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Media extends RealmObject {
    @PrimaryKey
    private int id;
    private String idMedia;
    private Long created_time;
    private String photo_standard_resolution;

    public Media() {
        id = getNextKey();
    }

    public String getIdMedia() {
        return idMedia;
    }

    public void setIdMedia(String idMedia) {
        this.idMedia = idMedia;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Long getCreated_time() {
        return created_time;
    }

    public void setCreated_time(Long created_time) {
        this.created_time = created_time;
    }

    public String getPhoto_standard_resolution() {
        return photo_standard_resolution;
    }

    public void setPhoto_standard_resolution(String photo_standard_resolution) {
        this.photo_standard_resolution = photo_standard_resolution;
    }

    // Equal to a media id string or to another Media with the same media id
    @Override
    public boolean equals(Object o) {
        // A String argument matches when it equals this object's idMedia; if idMedia is null, no
        // String matches.
        if(o instanceof String){
            if(o.equals(this.getIdMedia())){
                return true;
            }
        } else if (o instanceof Media) {
            // Calls equals on the other Media's idMedia, so that value must be non-null; two
            // objects with different local ids but the same idMedia count as equal.
            if(((Media) o).getIdMedia().equals(this.getIdMedia())){
                return true;
            }
        }
        return false;

    }

    /**
     * Same scheme as History: 0 on an empty table, else the highest stored id plus one, read from
     * the default Realm, which is closed again before returning.
     */
    public int getNextKey() {
        Realm realm = Realm.getDefaultInstance();
        int key = (realm.where(Media.class).max("id") == null) ? 0 :
                realm.where(Media.class).max("id").intValue() + 1;
        realm.close();
        return key;
    }
}
