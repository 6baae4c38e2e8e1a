/*
 * Shows the intro slides in a ViewPager backed by StartingAdapter over an animated gradient
 * background, and calls AppPreferences.Settings.setFirstLaunch as soon as the activity is created.
 * Both the pager and the gradient target are looked up in the inflated layout, so they are set up
 * only after setContentView. Other code can move the pager with changeFragment.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity.starting_screens;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.adapters.StartingAdapter;
import com.dynamitechetan.flowinggradient.FlowingGradientClass;

public class FirstStartingActivity extends AppCompatActivity {

    ViewPager viewPager;
    RelativeLayout activity_first_starting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences.Settings.setFirstLaunch(getApplicationContext());

        setContentView(R.layout.activity_first_starting);

        // Must run after setContentView, because findViewById returns null for the pager until the
        // layout is inflated.
        viewPager();

        // Setting animatable gradient background to starting layout.
        activity_first_starting = findViewById(R.id.activity_first_starting);
        FlowingGradientClass mFlowingGradientClass = new FlowingGradientClass();
        mFlowingGradientClass.setBackgroundResource(R.drawable.starting_translate_animation)
                .onRelativeLayout(activity_first_starting)
                .setTransitionDuration(6000) // total time in milliseconds
                .start();
    }

    /**
     * ViewPager which displays the few steps or the first slides of this app.
     */
    private void viewPager() {
        viewPager = findViewById(R.id.viewPager);
        StartingAdapter adapter = new StartingAdapter(getApplicationContext(), getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Scrolls the pager to the given slide with animation. ViewPager clamps a position outside its
     * page range to the first or last page.
     */
    public void changeFragment(int position) {
        viewPager.setCurrentItem(position, true);
    }
}
