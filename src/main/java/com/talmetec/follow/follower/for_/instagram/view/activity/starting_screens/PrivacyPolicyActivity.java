/*
 * Calls AppPreferences.Settings.setFirstLaunch with the application context, then shows the
 * activity_first_starting layout. Unlike FirstStartingActivity, it sets up no pager or gradient on
 * that layout.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.starting_screens;

import android.os.Bundle;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;

public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences.Settings.setFirstLaunch(getApplicationContext());

        setContentView(R.layout.activity_first_starting);

    }


}
