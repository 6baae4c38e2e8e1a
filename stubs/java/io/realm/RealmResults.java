// Stand-in for Realm's query results: the matches at the time of the query, in store order.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public RealmResults<E> sort(final String fieldName, final Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(this);
        if (!isEmpty()) {
            final Field f = Realm.field(get(0).getClass(), fieldName);
            Collections.sort(sorted, new Comparator<E>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(E a, E b) {
                    Comparable<Object> x = (Comparable<Object>) Realm.get(f, a);
                    Object y = Realm.get(f, b);
                    int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                    return sortOrder == Sort.DESCENDING ? -c : c;
                }
            });
        }
        return sorted;
    }

    public void deleteAllFromRealm() {
        Realm.checkInTransaction();
        for (E object : this) {
            object.deleteFromRealm();
        }
        clear();
    }
}
