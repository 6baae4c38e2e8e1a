package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.GuestsUnfollowersAdapter;

/**
 * My unfollowers and my non-followers, one tab each.
 */
public class GuestsUnfollowersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        setTitle(R.string.guests_unfollowers_title);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter gives the tabs their count and their titles.
        viewPager.setAdapter(new GuestsUnfollowersAdapter(getActivity(), getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // Runs after setAdapter so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
