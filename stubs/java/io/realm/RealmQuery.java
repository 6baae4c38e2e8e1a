// Stand-in for Realm's query: filters a table or a list by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, value);
    }

    private RealmQuery<E> filter(String fieldName, Object value) {
        List<E> matches = new ArrayList<>();
        for (E object : objects) {
            if (same(Realm.get(Realm.field(object.getClass(), fieldName), object), value)) {
                matches.add(object);
            }
        }
        return new RealmQuery<>(matches);
    }

    /** Numbers of any width compare by value. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(objects);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }

    /** The largest value of a numeric field, or null when nothing matches. */
    public Number max(String fieldName) {
        Number max = null;
        for (E object : objects) {
            Field f = Realm.field(object.getClass(), fieldName);
            Number value = (Number) Realm.get(f, object);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        if (max instanceof Float || max instanceof Double) {
            return max.doubleValue();
        }
        return max == null ? null : (Number) max.longValue();
    }
}
