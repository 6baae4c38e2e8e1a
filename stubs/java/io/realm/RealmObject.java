// Stand-in for Realm's model base class: remembers the store that holds a managed object.
package io.realm;

import java.util.List;
import java.util.Map;

public abstract class RealmObject {

    transient Map<Class<?>, List<RealmObject>> realm$tables;

    public void deleteFromRealm() {
        Realm.delete(this);
    }
}
