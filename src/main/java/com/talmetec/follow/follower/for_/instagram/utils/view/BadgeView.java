package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A small count shown on a list row.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    /**
     * Views inflated from a layout file are built through this two-argument constructor.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
