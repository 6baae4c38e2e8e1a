// Stands in for the support library's FragmentManager: the platform one, plus the fragments added with no view.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    final android.app.FragmentManager platform;
    // Fragments added with no container (Glide's lifecycle fragment). The platform would call their
    // onAttach(Activity), whose getActivity() Glide links with a FragmentActivity return type that the
    // platform's final getActivity() cannot give; so they only get the activity's start, stop and destroy.
    private final Map<String, Fragment> withoutView = new LinkedHashMap<>();
    private boolean started;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public Fragment findFragmentByTag(String tag) {
        Fragment fragment = withoutView.get(tag);
        if (fragment != null) {
            return fragment;
        }
        android.app.Fragment found = platform.findFragmentByTag(tag);
        return found instanceof Fragment ? (Fragment) found : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this, platform.beginTransaction());
    }

    void addWithoutView(Fragment fragment, String tag) {
        withoutView.put(tag, fragment);
        if (started) {
            fragment.onStart();
        }
    }

    void dispatchStart() {
        started = true;
        for (Fragment fragment : new ArrayList<>(withoutView.values())) {
            fragment.onStart();
        }
    }

    void dispatchStop() {
        started = false;
        for (Fragment fragment : new ArrayList<>(withoutView.values())) {
            fragment.onStop();
        }
    }

    void dispatchDestroy() {
        for (Fragment fragment : new ArrayList<>(withoutView.values())) {
            fragment.onDestroy();
        }
        withoutView.clear();
    }
}
