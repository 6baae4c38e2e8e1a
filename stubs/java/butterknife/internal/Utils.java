// Stand-in for ButterKnife's internal Utils: looks up a required view of a given type for a generated binding.
package butterknife.internal;

import android.view.View;

public final class Utils {

    private Utils() {
    }

    /** who names the bound member, e.g. "field 'pager'"; a missing view or one of another type throws. */
    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found.");
        }
        if (!cls.isInstance(view)) {
            throw new IllegalStateException("View with ID " + id + " for " + who + " was of the wrong type "
                    + view.getClass().getName() + ", expected " + cls.getName() + ".");
        }
        return cls.cast(view);
    }
}
