package com.talmetec.follow.follower.for_.instagram.view.fragments.starting_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.R;

/**
 * The last intro page; its button opens the login.
 */
public class FourthStartingFragment extends AbstractStartingFragment {

    /**
     * The bundle stays empty: everything this page shows is fixed in onCreateView.
     */
    public static FourthStartingFragment getInstance() {

        Bundle args = new Bundle();
        FourthStartingFragment fragment = new FourthStartingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every intro page shares this layout. initView runs before the four fields below are set,
        // so they refer to the view just inflated.
        view = inflater.inflate(R.layout.layout_starting_abstract_fragment, container, false);

        initView(view);
        iconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_screen_4));
        titleTV.setText(R.string.start_4_title);
        descriptionTV.setText(R.string.start_4_desc);
        nextBTN.setText(R.string.start_4_btn);

        // Position 1 ends the intro and opens the login.
        setButtonListener(1);

        return view;
    }
}
