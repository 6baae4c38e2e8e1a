// Stand-in for Realm's configuration: names the in-memory store that Realm instances share.
package io.realm;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            // Ignored in this stub, since nothing is stored on disk. Realm deletes its file
            // instead of asking for a migration.
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration("default.realm");
        }
    }
}
