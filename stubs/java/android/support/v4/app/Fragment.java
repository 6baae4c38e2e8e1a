// Stands in for the support library's Fragment: the platform Fragment, driven by the platform FragmentManager.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {

    // A fragment added with no view (Glide's) is kept by the support FragmentManager itself and has no
    // platform host, which the platform's loader bookkeeping in onStart and onDestroy needs.
    @Override
    public void onStart() {
        if (getHost() != null) {
            super.onStart();
        }
    }

    @Override
    public void onDestroy() {
        if (getHost() != null) {
            super.onDestroy();
        }
    }
}
