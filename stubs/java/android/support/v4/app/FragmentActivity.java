// Stands in for the support library's FragmentActivity: an Activity with one support FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getSupportFragmentManager().dispatchStart();
    }

    @Override
    protected void onStop() {
        getSupportFragmentManager().dispatchStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().dispatchDestroy();
        super.onDestroy();
    }
}
