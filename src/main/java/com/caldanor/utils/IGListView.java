package com.caldanor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// The account list of the com.caldanor screens (a plain ListView).
public class IGListView extends ListView {

    public IGListView(Context context) {
        super(context);
    }

    /**
     * Inflation from XML needs this constructor; the one-argument form serves lists built in code.
     */
    public IGListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
