/*
 * Compound view that shows reaction statistics. setStatistics fills in the like and dislike
 * counts, a like percentage and labelled totals for followers, likes, views and complaints. It
 * also sizes a 2 dp bar to the like share of the available width. The child views come from
 * layout_statistics_progress, which only the two-argument constructor inflates, and setStatistics
 * relies on them.
 */
package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.utils.ConverterUtil;
import com.talmetec.follow.follower.for_.instagram.utils.DeclensionManager;
import com.talmetec.follow.follower.for_.instagram.utils.loging.L;

public class StatisticsProgressView extends LinearLayout {
    private Context context;

    private TextView likesTV;
    private TextView dislikesTV;
    private TextView percentagesTV;
    private TextView followersCountTV;
    private TextView likesCountTV;
    private TextView watcheCountTV;
    private LinearLayout progressLikesLL;
    private TextView complaintCountTV;

    public StatisticsProgressView(Context context) {
        super(context);
    }

    public StatisticsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_statistics_progress, this);

        likesTV = (TextView) findViewById(R.id.likesTV);
        percentagesTV = (TextView) findViewById(R.id.percentagesTV);
        dislikesTV = (TextView) findViewById(R.id.dislikesTV);
        progressLikesLL = (LinearLayout) findViewById(R.id.progressLikesLL);

        followersCountTV = (TextView) findViewById(R.id.followersCountTV);
        likesCountTV = (TextView) findViewById(R.id.likesCountTV);
        watcheCountTV = (TextView) findViewById(R.id.watcheCountTV);
        complaintCountTV = (TextView) findViewById(R.id.complaintCountTV);
    }

    public void setStatistics(int likesCount, int dislikesCount, int followersCount, int complaintsCount, int width) {
        likesTV.setText(likesCount + "");
        dislikesTV.setText(dislikesCount + "");

        // The available bar width is the given width minus 48 dp converted by ConverterUtil; if
        // that conversion gives 144, a width of 1080 leaves 936.
        int controllerMaxWidth = width - (int) ConverterUtil.convertDpToPixel(48f, context);
        // The views total counts likes, dislikes and complaints but not followers.
        int watchsCount = likesCount + dislikesCount + complaintsCount;
        // Like share of likes plus dislikes, truncated: 3 and 1 give 75, and 2 and 1 give 66. With
        // both at 0 the double division yields NaN, which casts to 0.
        int percentages = (int) ((likesCount / (double) (likesCount + dislikesCount)) * 100);

        percentagesTV.setText(percentages + "%");

        // Each count goes to DeclensionManager with three string resources suffixed _1, _2 and _5.
        // Followers and likes get a leading plus sign, while views and complaints do not.
        followersCountTV.setText("+" + DeclensionManager.declension(followersCount, context.getResources().getString(R.string.followers_count_1), context.getResources().getString(R.string.followers_count_2), context.getResources().getString(R.string.followers_count_5)));
        likesCountTV.setText("+" + DeclensionManager.declension(likesCount, context.getResources().getString(R.string.likes_count_1), context.getResources().getString(R.string.likes_count_2), context.getResources().getString(R.string.likes_count_5)));
        watcheCountTV.setText(DeclensionManager.declension(watchsCount, context.getResources().getString(R.string.views_count_1), context.getResources().getString(R.string.views_count_2), context.getResources().getString(R.string.views_count_5)));
        complaintCountTV.setText(DeclensionManager.declension(complaintsCount, context.getResources().getString(R.string.complaint_count_1), context.getResources().getString(R.string.complaint_count_2), context.getResources().getString(R.string.complaint_count_5)));

        // The width multiplies before dividing to keep integer precision, so 75 * 936 / 100 gives
        // 702 pixels. Because these are RelativeLayout params, the bar must sit inside a
        // RelativeLayout.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(percentages * controllerMaxWidth / 100, (int) ConverterUtil.convertDpToPixel(2f, context));

        L.d("width Layout = " + percentages * controllerMaxWidth / 100);
        progressLikesLL.setLayoutParams(parms);
    }
}
