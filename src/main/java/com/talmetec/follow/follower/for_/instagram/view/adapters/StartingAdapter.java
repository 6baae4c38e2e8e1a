/*
 * Supplies the pages of a starting-screen pager from a fragment manager; it reports a single page,
 * which is built by FourthStartingFragment's factory method.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.view.fragments.starting_fragments.FourthStartingFragment;

public class StartingAdapter extends FragmentPagerAdapter {
    private String[] tabs;

    public StartingAdapter(Context ctx, FragmentManager fm) {
        super(fm);
        // Reads the starting_screens string array from resources at construction, so the Context
        // is used only here.
        tabs = ctx.getResources().getStringArray(R.array.starting_screens);
    }

    @Override
    public int getCount() {
        // With a count of one, the pager asks only for position 0.
        return 1;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = FourthStartingFragment.getInstance();
                break;
            case 1:
                fragment = FourthStartingFragment.getInstance();
                break;
            case 2:
                break;
        }
        return fragment;
    }
}
