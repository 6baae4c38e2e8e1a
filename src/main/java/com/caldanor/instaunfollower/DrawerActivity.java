package com.caldanor.instaunfollower;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

// The drawer screen that hosts the com.caldanor screens in their own version (nothing here declares or starts it).
public class DrawerActivity extends AppCompatActivity {

    // Whether the following and follower lists have been fetched in full.
    public static boolean IS_FOLLOWING_LIST_FETCHING_COMPLETED;
    public static boolean IS_FOLLOWERS_LIST_FETCHING_COMPLETED;

    private Toolbar toolbar;

    public Toolbar getDrawerToolbar() {
        // The Toolbar is made on the first call and reused after that, so all callers share one.
        // Nothing here attaches it to a layout.
        if (toolbar == null) {
            toolbar = new Toolbar(this);
        }
        return toolbar;
    }
}
