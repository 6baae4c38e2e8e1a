package com.talmetec.follow.follower.for_.instagram.view.activity.base;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * Base of the full-screen photo screens: an action bar, when there is one, floats over the
 * content with a transparent background.
 */
public class BaseTransparentABActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content exists, so this comes ahead of
        // super.onCreate.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // This reads the framework action bar, which is null when the theme has none, and then the
        // background is left unchanged.
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public Activity getActivity() {
        return this;
    }
}
