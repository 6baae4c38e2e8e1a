package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-size photo of the photo viewer.
 */
public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context) {
        super(context);
    }

    /**
     * Views inflated from a layout file are built through this two-argument constructor.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
