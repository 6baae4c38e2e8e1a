/*
 * Base onboarding screen that inflates a shared layout, binds its title, description, button, icon
 * and root views, and wires the button. Subclasses inflate the layout themselves, then call
 * initView before touching the protected fields, fill in their own content, and finally call
 * setButtonListener with their page position. This base onCreateView only inflates and does not
 * bind, so the fields stay null unless initView is called.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments.starting_fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.LoginActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.starting_screens.FirstStartingActivity;

public class AbstractStartingFragment extends Fragment {

    protected TextView titleTV;
    protected TextView descriptionTV;
    protected Button nextBTN;
    protected LinearLayout rootLL;
    protected ImageView iconIV;

    protected View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_starting_abstract_fragment, container, false);
        return view;
    }

    protected void initView(View view){
        titleTV = (TextView) view.findViewById(R.id.titleTV);
        descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
        iconIV = (ImageView) view.findViewById(R.id.iconIV);
        rootLL = (LinearLayout) view.findViewById(R.id.rootLL);
    }

    /**
     * Position 1 ends onboarding: it clears the checked flag, starts LoginActivity, finishes the
     * host activity and sets the European flag. Any other position asks the host to switch
     * fragments, so this fragment must be hosted by a FirstStartingActivity.
     */
    protected void setButtonListener(final int position){
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == 1) {
                    AppPreferences.setIsChecked(getActivity(), false);

                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    getContext().startActivity(intent);
                    getActivity().finish();

                    AppPreferences.setEuropean(getActivity(), true);
                }else{
                    ((FirstStartingActivity) getActivity()).changeFragment(position);
                }
            }
        });
    }
}
