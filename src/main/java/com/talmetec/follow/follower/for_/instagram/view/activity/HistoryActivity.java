/*
 * Shows the stored history of one favorite user in four tabs, reading that user from the default
 * Realm by the id passed in the USER_ID string extra. onCreate loads the record once and turns its
 * four unread counters into tab-title suffixes. The inner pager adapter then builds one fragment
 * per tab and reads those suffixes for the titles. The Realm opened in onCreate stays open until
 * onDestroy, because both the loaded favorite and the delete menu action depend on it.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.model.Favorite;
import com.talmetec.follow.follower.for_.instagram.view.activity.base.BaseActivity;
import com.talmetec.follow.follower.for_.instagram.view.fragments.HistoryFollowByFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.HistoryFollowsFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.HistoryMediaFragment;
import com.talmetec.follow.follower.for_.instagram.view.fragments.HistoryPageFragment;

import io.realm.Realm;

public class HistoryActivity extends BaseActivity {
    /**
     * Intent extra keys. Callers must put the id as a String holding a decimal number, because
     * onCreate parses it with Long.parseLong.
     */
    public static final String USER_ID = "USER_ID";
    public static final String USER_NAME = "USER_NAME";
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    /**
     * A managed Realm object, so it can only be read while realm is open. It is loaded once and
     * not re-queried afterwards.
     */
    private Favorite favorite;
    /**
     * Suffixes appended to the tab titles. Each one is an empty string when its counter is zero.
     */
    private String noReadMedia;
    private String noReadFollows;
    private String noReadFollowers;
    private String noReadPage;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        enableHomeUpBack();

        // The instance is kept in a field rather than closed here, because favorite stays bound to
        // it and the delete action writes through it.
        realm = Realm.getDefaultInstance();
        // The lines below assume that a Favorite with this id exists and use the result directly.
        favorite = realm.where(Favorite.class).equalTo("id", Long.parseLong(getIntent().getStringExtra(HistoryActivity.USER_ID))).findFirst();

        // For example, 3 unread media gives " (3)", so the first tab shows the media title
        // followed by " (3)". A count of 0 gives "" and the bare title.
        noReadMedia = (favorite.getNotReadMedia() == 0) ? "" : " (" + String.valueOf(favorite.getNotReadMedia()) + ")";
        noReadFollows = (favorite.getNotReadFollows() == 0) ? "" : " (" + String.valueOf(favorite.getNotReadFollows()) + ")";
        noReadFollowers = (favorite.getNotReadFollowers() == 0) ? "" : " (" + String.valueOf(favorite.getNotReadFollowers()) + ")";
        noReadPage = (favorite.getNotReadPage() == 0) ? "" : " (" + String.valueOf(favorite.getNotReadPage()) + ")";

        // The suffixes have to be filled in before this adapter is attached, because the TabLayout
        // asks it for page titles during setup.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per page and takes each label from the adapter's
        // getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);

        // The full name is preferred as the title. A null or empty full name falls back to the
        // username.
        if (favorite.getFull_name() != null && !favorite.getFull_name().isEmpty()) {
            setTitle(favorite.getFull_name());
        } else {
            setTitle(favorite.getUsername());
        }


        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // initNative also runs from onResume, so it is called on the first show and again
                // each time a different tab is selected.
                initNative();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        getIntent().getStringExtra("");
    }

    @Override
    protected void onResume() {
        super.onResume();

        initNative();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this close, favorite can no longer be read, so nothing that runs after onDestroy
        // may touch it.
        realm.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_delete) {
            // The history and media lists are deleted before the favorite itself, because its
            // getters cannot be used once it has been deleted. All three deletions share one
            // transaction and are committed together.
            realm.beginTransaction();

            favorite.getHistoryList().deleteAllFromRealm();
            favorite.getMedia().deleteAllFromRealm();
            favorite.deleteFromRealm();

            realm.commitTransaction();
            // The screen closes because the record it shows no longer exists.
            finish();
        } else if (id == R.id.action_profile) {
            Intent userActivity = new Intent(getActivity(), UserActivity.class);
            // The same id is forwarded with the favorite's name. These literal keys equal the
            // USER_ID and USER_NAME constants.
            userActivity.putExtra("USER_ID", getIntent().getStringExtra(HistoryActivity.USER_ID));
            userActivity.putExtra("USER_NAME", favorite.getUsername());
            startActivity(userActivity);
            // Finishing here means UserActivity replaces this screen instead of stacking on top of
            // it.
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 map to media, follows, followed-by and page. Any other position
            // falls back to the media fragment, although getCount never offers one.
            return (position == 0) ?
                    new HistoryMediaFragment() :
                    ((position == 1) ?
                            new HistoryFollowsFragment() :
                            ((position == 2) ?
                                    new HistoryFollowByFragment() :
                                    ((position == 3) ?
                                            new HistoryPageFragment() :
                                            new HistoryMediaFragment())));
        }

        @Override
        public int getCount() {
            // This count must match the four cases handled in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 3 leaves the result null, so that tab gets no title.
            String result = null;
            switch (position) {
                case 0:
                    result = getString(R.string.history_act_media) + noReadMedia;
                    break;
                case 1:
                    result = getString(R.string.history_act_follows) + noReadFollows;
                    break;
                case 2:
                    result = getString(R.string.history_act_followed_by) + noReadFollowers;
                    break;
                case 3:
                    result = getString(R.string.history_act_page) + noReadPage;
                    break;
            }
            return result;
        }
    }
}
