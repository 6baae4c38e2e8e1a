package com.caldanor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// The round profile picture of the com.caldanor screens (a plain ImageView; the layouts give its round background).
public class CircleImageViewNew extends ImageView {

    public CircleImageViewNew(Context context) {
        super(context);
    }

    /**
     * Layout inflation calls the two-argument constructor; without it, using the view in XML
     * fails.
     */
    public CircleImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
