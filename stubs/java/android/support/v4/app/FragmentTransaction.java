// Stands in for the support library's FragmentTransaction: a platform transaction of the support FragmentManager.
package android.support.v4.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentTransaction {
    private final FragmentManager manager;
    private final android.app.FragmentTransaction platform;
    private final Map<String, Fragment> withoutView = new LinkedHashMap<>();

    FragmentTransaction(FragmentManager manager, android.app.FragmentTransaction platform) {
        this.manager = manager;
        this.platform = platform;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        withoutView.put(tag, fragment);
        return this;
    }

    FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        platform.add(containerViewId, fragment, tag);
        return this;
    }

    FragmentTransaction remove(Fragment fragment) {
        platform.remove(fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        // Added here at once; the support commit runs later, on the main looper.
        for (Map.Entry<String, Fragment> entry : withoutView.entrySet()) {
            manager.addWithoutView(entry.getValue(), entry.getKey());
        }
        return platform.commitAllowingStateLoss();
    }

    void commitNowAllowingStateLoss() {
        platform.commitNowAllowingStateLoss();
    }
}
