// Stand-in for Realm: an in-memory object store per configuration, kept for the whole process.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Any thread may use any instance in this stub, while Realm throws IllegalStateException when an
 * instance is used off the thread that opened it.
 */
public class Realm {

    static final Object LOCK = new Object();
    private static final Map<String, Map<Class<?>, List<RealmObject>>> FILES = new HashMap<>();
    private static final List<Realm> OPEN = new ArrayList<>();
    private static final ThreadLocal<Realm> THREAD_REALM = new ThreadLocal<>();
    private static RealmConfiguration defaultConfiguration;

    final Map<Class<?>, List<RealmObject>> tables;
    private final String name;
    private final Looper looper = Looper.myLooper();
    private final List<RealmChangeListener<Realm>> listeners = new ArrayList<>();
    private int openCount;
    private boolean inTransaction;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        name = configuration.name;
        synchronized (LOCK) {
            Map<Class<?>, List<RealmObject>> t = FILES.get(name);
            if (t == null) {
                t = new HashMap<>();
                FILES.put(name, t);
            }
            tables = t;
        }
    }

    public static void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    /** One instance per thread, counted: each call needs its own close(). */
    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        Realm realm = THREAD_REALM.get();
        if (realm == null || realm.openCount == 0 || !realm.name.equals(defaultConfiguration.name)) {
            realm = new Realm(defaultConfiguration);
            THREAD_REALM.set(realm);
            synchronized (LOCK) {
                OPEN.add(realm);
            }
        }
        realm.openCount++;
        return realm;
    }

    /** Drops every object stored under the configuration and closes its open instances. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        // Open instances are closed here, while Realm throws IllegalStateException as long as any
        // instance of that configuration is still open.
        synchronized (LOCK) {
            FILES.remove(configuration.name);
            for (Realm realm : new ArrayList<>(OPEN)) {
                if (realm.name.equals(configuration.name)) {
                    realm.openCount = 0;
                    realm.inTransaction = false;
                    realm.listeners.clear();
                    OPEN.remove(realm);
                }
            }
        }
        return true;
    }

    /** Closing an instance that is already closed does nothing. */
    public void close() {
        if (openCount > 0 && --openCount == 0) {
            inTransaction = false;
            listeners.clear();
            synchronized (LOCK) {
                OPEN.remove(this);
            }
        }
    }

    public void beginTransaction() {
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        inTransaction = true;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        inTransaction = false;
        List<Realm> realms;
        synchronized (LOCK) {
            realms = new ArrayList<>(OPEN);
        }
        for (final Realm realm : realms) {
            if (!realm.name.equals(name)) {
                continue;
            }
            for (final RealmChangeListener<Realm> listener : new ArrayList<>(realm.listeners)) {
                if (realm.looper == null || realm.looper == Looper.myLooper()) {
                    listener.onChange(realm);
                } else {
                    new Handler(realm.looper).post(new Runnable() {
                        @Override
                        public void run() {
                            if (realm.listeners.contains(listener)) {
                                listener.onChange(realm);
                            }
                        }
                    });
                }
            }
        }
    }

    /** Ends the transaction; the writes made in it are not undone. */
    public void cancelTransaction() {
        // Realm would also throw away the writes made since beginTransaction.
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            if (inTransaction) {
                cancelTransaction();
            }
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction at once on the calling thread; one asked for inside a write runs after it. */
    public void executeTransactionAsync(final Transaction transaction) {
        // Realm runs the transaction on a background thread and returns before it has finished.
        if (inTransaction && looper != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    executeTransaction(transaction);
                }
            });
            return;
        }
        executeTransaction(transaction);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        // Accepted on any thread in this stub, while Realm throws IllegalStateException on a
        // thread without a Looper.
        listeners.add(listener);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (LOCK) {
            // The table is copied when where is called, so later writes are not seen. Realm reads
            // the data only when findAll or findFirst runs.
            return new RealmQuery<>((List<E>) new ArrayList<>(table(tables, clazz)));
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        synchronized (LOCK) {
            E object = newInstance(clazz);
            for (Field f : fields(clazz)) {
                if (f.getType() == RealmList.class && get(f, object) == null) {
                    set(f, object, new RealmList<>());
                }
            }
            manage(object);
            return object;
        }
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (LOCK) {
            return copy(object, false);
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        // A class with no primary key is simply inserted again here, while Realm throws
        // IllegalArgumentException for it.
        checkInTransaction();
        synchronized (LOCK) {
            return copy(object, true);
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        checkInTransaction();
        List<E> managed = new ArrayList<>();
        synchronized (LOCK) {
            for (E object : objects) {
                managed.add(copy(object, true));
            }
        }
        return managed;
    }

    static void checkInTransaction() {
        Realm realm = THREAD_REALM.get();
        if (realm == null || !realm.inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    private void manage(RealmObject object) {
        object.realm$tables = tables;
        table(tables, object.getClass()).add(object);
    }

    @SuppressWarnings("unchecked")
    private <E extends RealmObject> E copy(E object, boolean update) {
        if (object.realm$tables == tables) {
            return object;
        }
        Class<?> clazz = object.getClass();
        E target = null;
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                Object key = get(f, object);
                for (RealmObject stored : table(tables, clazz)) {
                    if (RealmQuery.same(get(f, stored), key)) {
                        target = (E) stored;
                    }
                }
                if (target != null && !update) {
                    throw new IllegalArgumentException("Primary key value already exists: " + key);
                }
            }
        }
        if (target == null) {
            target = (E) newInstance(clazz);
            manage(target);
        }
        for (Field f : fields(clazz)) {
            Object value = get(f, object);
            if (value instanceof RealmObject) {
                value = copy((RealmObject) value, update);
            } else if (f.getType() == RealmList.class) {
                RealmList<RealmObject> list = (RealmList<RealmObject>) get(f, target);
                if (list == null) {
                    list = new RealmList<>();
                }
                List<RealmObject> items = value == null ? new ArrayList<RealmObject>() : new ArrayList<>((List<RealmObject>) value);
                list.clear();
                for (RealmObject item : items) {
                    list.add(copy(item, update));
                }
                value = list;
            }
            set(f, target, value);
        }
        return target;
    }

    /** Removes the object from its table and from every link that points at it. */
    static void delete(RealmObject object) {
        checkInTransaction();
        synchronized (LOCK) {
            Map<Class<?>, List<RealmObject>> tables = object.realm$tables;
            if (tables == null) {
                throw new IllegalStateException("Object not managed by Realm.");
            }
            List<RealmObject> table = table(tables, object.getClass());
            removeSame(table, object);
            object.realm$tables = null;
            for (List<RealmObject> t : tables.values()) {
                for (RealmObject stored : t) {
                    for (Field f : fields(stored.getClass())) {
                        Object value = get(f, stored);
                        if (value == object) {
                            set(f, stored, null);
                        } else if (value instanceof RealmList) {
                            removeSame((List<?>) value, object);
                        }
                    }
                }
            }
        }
    }

    private static void removeSame(List<?> list, Object object) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) == object) {
                list.remove(i);
            }
        }
    }

    private static List<RealmObject> table(Map<Class<?>, List<RealmObject>> tables, Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName(), e);
        }
    }

    /** The persisted fields of a model: its own fields below RealmObject, statics left out. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
