package com.talmetec.follow.follower.for_.instagram.view.activity.base;

import android.app.Activity;
import android.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

/**
 * Base of the app's screens: the activity itself for helpers that need one, the Up arrow on the
 * action bar and the native ad slot.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Lets anonymous listeners, where this is the listener itself, reach the activity.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Shows the back arrow on the action bar set by setSupportActionBar; pressing it closes the
     * screen.
     */
    public void enableHomeUpBack() {
        // setSupportActionBar hands the toolbar to the platform action bar.
        ActionBar actionBar = getActionBar();
        // With no action bar the screen simply gets no back arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    /**
     * Native ad slot. Ads are not shown in this build.
     */
    public void initNative() {
        L.d("initNative: no ads");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up just closes this screen and goes back to the one below it, without starting a
            // parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
