// Stand-in for Realm's list of linked objects: a plain list that can be queried.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmList() {
    }

    public RealmQuery<E> where() {
        synchronized (Realm.LOCK) {
            // The list is copied when where is called, while a Realm query reads its data only
            // when findAll or findFirst runs.
            return new RealmQuery<>(new ArrayList<>(this));
        }
    }

    /** Deletes every object of the list from the store, which also empties the list. */
    public void deleteAllFromRealm() {
        Realm.checkInTransaction();
        for (E object : new ArrayList<>(this)) {
            object.deleteFromRealm();
        }
        clear();
    }
}
