/*
 * Supplies a two-page tab pager. Page titles come from a string array resource, and the page count
 * equals that array's length. getItem maps positions to the unfollowers and non-followers
 * fragments through their getInstance factories.
 */
package com.talmetec.follow.follower.for_.instagram.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.view.fragments.AbstractTabFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.NonFollowersFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.UnfollowersFragment;

public class GuestsUnfollowersAdapter extends FragmentPagerAdapter{

    private String tabs[];

    public GuestsUnfollowersAdapter(Context context, FragmentManager fm){
        super(fm);
        // Titles are read once in the constructor; getPageTitle and getCount both depend on this
        // array.
        tabs = context.getResources().getStringArray(R.array.guests_unfollowers);
    }

    @Override
    public CharSequence getPageTitle(int position){
        return tabs[position];
    }

    @Override
    public Fragment getItem(int position){
        AbstractTabFragment fragment;
        // Only positions 0 and 1 map to a fragment; any other position returns null.
        // FragmentPagerAdapter calls this only when it has no fragment for that page already.
        switch (position){
            case 0:
                fragment = UnfollowersFragment.getInstance();
                break;
            case 1:
                fragment = NonFollowersFragment.getInstance();
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount(){
        // The page count follows the title array, not the number of fragment cases.
        return tabs.length;
    }
}
