/*
 * Base fragment for follower-list tabs. It inflates one layout holding a ListView, an empty view
 * and a progress strip, and reads the viewer's id and counts from its arguments. Results are fed
 * in batches through setAdapter, and setProgress stretches the strip as a loop over users
 * advances. The three content* methods switch between hidden content with progress, content with
 * progress, and content alone.
 */
package com.talmetec.follow.follower.for_.instagram.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;
import com.talmetec.follow.follower.for_.instagram.view.adapters.FriendsAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AbstractTabFragment extends Fragment {
    /**
     * Keys for arguments and extras: the MY_* keys are read from the fragment's arguments, and
     * USER_FOLLOWED_BY from the host activity's intent.
     */
    public static final String MY_ID = "my_id";
    public static final String MY_FOLLOWS = "my_follows";
    public static final String MY_FOLLOWED_BY = "my_followed_by";
    public static final String USER_FOLLOWED_BY = "user_followed_by";
    public static final String USER_FOLLOWS = "user_follows";
    public static final String USER_ID = "user_id";

    protected String userId;
    protected Integer userFollows;
    protected Integer userFollowedBy;

    protected String myID;
    protected int myFollows;
    protected int myFollowedBy;

    protected FriendsAdapter adapter;
    protected View view;
    protected TextView emptyTitleTV;
    protected TextView emptyTV;
    protected ListView fragmentFollowLV;
    protected LinearLayout emptyLL;
    private LinearLayout progressBarFragLL;
    protected LinearLayout contentLL;
    private RelativeLayout progressRl;
    private ProgressBar pb;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tab_abstarct, container, false);
        fragmentFollowLV = (ListView) view.findViewById(R.id.fragmentFollowLV);
        emptyTitleTV = (TextView) view.findViewById(R.id.emptyTitleTV);
        emptyTV = (TextView) view.findViewById(R.id.emptyTV);
        emptyLL = (LinearLayout) view.findViewById(R.id.emptyLL);
        // The empty view shows whenever the list has no rows, including before any adapter is set.
        fragmentFollowLV.setEmptyView(emptyLL);
        fragmentFollowLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), UserActivity.class);
                try {
                    // Each row item is a JSONObject whose numeric "pk" becomes the string USER_ID
                    // extra. If a key is missing, the exception is printed and the activity still
                    // starts with the extras set so far.
                    intent.putExtra("USER_ID", "" + ((JSONObject) parent.getItemAtPosition(position)).getLong("pk"));
                    intent.putExtra("USER_NAME", ((JSONObject) parent.getItemAtPosition(position)).getString("username"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(intent);
            }
        });
        // Starts in the state where content and progress are both visible.
        initOnStepProgressBar();
        // Defaults to 1 when the intent lacks the extra.
        userFollowedBy = getActivity().getIntent().getIntExtra(AbstractTabFragment.USER_FOLLOWED_BY, 1);
        // getArguments must be non-null, so the fragment has to be created with a Bundle holding
        // these keys.
        myID = getArguments().getString(MY_ID);
        myFollows = getArguments().getInt(MY_FOLLOWS);
        myFollowedBy = getArguments().getInt(MY_FOLLOWED_BY);
        return view;
    }

    public FriendsAdapter getAdapter(){
        return adapter;
    }
    public void setAdapter(ArrayList<JSONObject> commonList){
        // A list count of 0 stands for "no adapter yet", and later calls append to the existing
        // adapter. If the first batch is empty, the next call builds a new adapter again instead
        // of appending.
        if(fragmentFollowLV.getCount() == 0){
            adapter = new FriendsAdapter(getActivity(), 0, commonList);
            fragmentFollowLV.setAdapter(adapter);
        } else {
            adapter.addAll(commonList);
        }
        adapter.notifyDataSetChanged();
        L.d("dataArray = " + adapter.getCount());
    }

    /**
     * Sizes the strip by indexUser/lengthUser of the screen width. For index 25 of length 100,
     * percentage = 100 - 75/100*100 = 25, so the width is width*25/100 at the strip's current
     * height. Once index reaches length, the strip takes full width at 6 px and shows 100%.
     * Nothing happens while the fragment is detached.
     */
    public void setProgress(Double indexUser, Double lengthUser){
        if(getActivity() != null) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            LinearLayout.LayoutParams parms;
            int width = display.getWidth();
            if (indexUser < lengthUser) {
                Double percentage = 100.0 - (lengthUser - indexUser) / lengthUser * 100.0;
                parms = new LinearLayout.LayoutParams(
                        (width * percentage.intValue()) / 100,
                        progressBarFragLL.getHeight());
                setProgressTV(String.valueOf(percentage.intValue() + " %"));
                L.d("width Layout = " + ((width * percentage.intValue()) / 100));
            } else {
                setProgressTV(String.valueOf("100%"));
                parms = new LinearLayout.LayoutParams(
                        width,
                        6);
                L.d("width Layout = " + (width));
            }
            progressBarFragLL.setLayoutParams(parms);
        }
    }


    /**
     * Looks the label up on every call, so onCreateView must have run first.
     */
    public void setProgressTV(String progress){
        TextView progressTV = (TextView)view.findViewById(R.id.progrFragTV);
        progressTV.setText(progress);
    }

    /**
     * Both init methods fetch the same three views and differ only in the visibility state they
     * start from.
     */
    protected void initProgressBar(){
        contentLL = (LinearLayout) view.findViewById(R.id.contentFragLL);
        progressRl = (RelativeLayout) view.findViewById(R.id.progrFragRl);
        progressBarFragLL = (LinearLayout) view.findViewById(R.id.progressBarFragLL);
        contentProgress();
    }

    protected void initOnStepProgressBar(){
        contentLL = (LinearLayout) view.findViewById(R.id.contentFragLL);
        progressRl = (RelativeLayout) view.findViewById(R.id.progrFragRl);
        progressBarFragLL = (LinearLayout) view.findViewById(R.id.progressBarFragLL);
        contentOnStepProgress();
    }

    protected void contentProgress(){
        contentLL.setVisibility(View.GONE);
        progressRl.setVisibility(View.VISIBLE);
        progressBarFragLL.setVisibility(View.VISIBLE);
    }

    protected void contentLoaded(){
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
        progressBarFragLL.setVisibility(View.GONE);
    }

    protected void contentOnStepProgress(){
        contentLL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.VISIBLE);
        progressBarFragLL.setVisibility(View.VISIBLE);
    }
}
