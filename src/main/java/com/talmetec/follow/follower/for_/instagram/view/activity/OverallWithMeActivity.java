package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.fragments.OverallFollowedByFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.OverallFollowsFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.OverallFriendsFragment;

/**
 * What an account (extras user_id, user_follows, user_followed_by, read by the tabs) has in
 * common with me: the follows, the followers and the friends, one tab each.
 */
public class OverallWithMeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_pager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        setTitle(R.string.overall_with_me_title);
        // The tab count and the titles come from this array. Its order must match the switch in
        // getItem: follows, followed by, friends.
        final String[] tabs = getResources().getStringArray(R.array.overall_with_me);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only for a page the fragment manager does not
                // hold yet.
                switch (position) {
                    case 0:
                        return OverallFollowsFragment.getInstance();
                    case 1:
                        return OverallFollowedByFragment.getInstance();
                    // Covers position 2 and any later one, so extra array entries would also show
                    // the friends tab.
                    default:
                        return OverallFriendsFragment.getInstance();
                }
            }

            @Override
            public int getCount() {
                return tabs.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }
}
