// Stands in for the support library's own R class: only id.icon, the platform's icon id.
package android.support.v4;

public final class R {
    public static final class id {
        public static final int icon = android.R.id.icon;
    }
}
