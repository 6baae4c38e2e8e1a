/*
 * Second onboarding page. It fills the shared layout with its own image and texts and gives the
 * button position 2, so a click asks the host activity to change the fragment with 2.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments.starting_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.R;

public class SecondStartingFragment extends AbstractStartingFragment {

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static SecondStartingFragment getInstance() {

        Bundle args = new Bundle();
        SecondStartingFragment fragment = new SecondStartingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_starting_abstract_fragment, container, false);

        // Must run before the setters below, because the view fields are null until bound.
        initView(view);
        iconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_screen_2));
        titleTV.setText(R.string.get_better_content);
        descriptionTV.setText(R.string.we_show_all);
        nextBTN.setText(R.string.next_btn_2);

        // Because 2 is not 1, a click calls changeFragment(2) instead of going to login.
        setButtonListener(2);

        return view;
    }
}
