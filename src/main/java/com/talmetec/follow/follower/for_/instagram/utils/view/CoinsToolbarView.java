/*
 * Compound toolbar view that inflates layout_toolbar_advert into itself and exposes its toolbar,
 * title text and coin count. setCoinsCountTV replaces the progress bar with the number once a
 * count is known.
 */
package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;

public class CoinsToolbarView extends LinearLayout {
    private Context context;
    private Toolbar toolbar;
    private TextView titleTV;
    private TextView coinsCountTV;
    private LinearLayout coinLL;
    private ProgressBar progressBar;

    public CoinsToolbarView(Context context) {
        super(context);
    }

    /**
     * Only this constructor, used when inflating from XML, looks up the child views that every
     * accessor needs.
     */
    public CoinsToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated children directly to this LinearLayout,
        // so the findViewById calls below search them.
        inflater.inflate(R.layout.layout_toolbar_advert, this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTV = (TextView) findViewById(R.id.toolbarTextTV);
        coinsCountTV = (TextView) findViewById(R.id.coinsCountTV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        coinLL = (LinearLayout) findViewById(R.id.coinLL);

        coinLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public String getTitle() {
        return titleTV.getText().toString();
    }

    public void setTitle(String title) {
        this.titleTV.setText(title);
    }

    public String getCoinsCountTV() {
        return coinsCountTV.getText().toString();
    }

    /**
     * Writes the count as decimal text, so 150 becomes "150". It then hides the progress bar with
     * GONE, which frees its space, and shows the count.
     */
    public void setCoinsCountTV(int coinsCountTV) {
        this.coinsCountTV.setText(coinsCountTV + "");
        progressBar.setVisibility(GONE);
        this.coinsCountTV.setVisibility(VISIBLE);
    }
}
