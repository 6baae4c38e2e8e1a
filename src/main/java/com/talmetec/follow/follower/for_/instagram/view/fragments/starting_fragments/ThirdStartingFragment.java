/*
 * Third onboarding page. It fills the shared layout with its own image and texts and gives the
 * button position 3, so a click asks the host activity to change the fragment with 3.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments.starting_fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.follow.follower.for_.instagram.R;

public class ThirdStartingFragment extends AbstractStartingFragment {

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static ThirdStartingFragment getInstance() {

        Bundle args = new Bundle();
        ThirdStartingFragment fragment = new ThirdStartingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_starting_abstract_fragment, container, false);

        // Binds the view fields first, since the setters below would otherwise act on null
        // references.
        initView(view);
        iconIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.start_screen_3));
        titleTV.setText(R.string.get_coins);
        descriptionTV.setText(R.string.get_coins_for_free);
        nextBTN.setText(R.string.next_btn_3);

        // Because 3 is not 1, a click calls changeFragment(3) rather than the login path.
        setButtonListener(3);

        return view;
    }
}
