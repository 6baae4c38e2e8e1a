/*
 * Static screen: inflates the promotion text layout, installs its toolbar as the action bar and
 * enables the back arrow through the inherited enableHomeUpBack.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;

public class ProfilePromotionTextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_promotion_text);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
    }

}
