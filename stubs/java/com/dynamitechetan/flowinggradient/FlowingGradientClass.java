// Stand-in for FlowingGradient's FlowingGradientClass: puts an animation-list background on a layout and starts it.
package com.dynamitechetan.flowinggradient;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.RelativeLayout;

public class FlowingGradientClass {
    private int backgroundResource;
    private RelativeLayout layout;
    private int transitionDuration;

    public FlowingGradientClass setBackgroundResource(int resId) {
        this.backgroundResource = resId;
        return this;
    }

    public FlowingGradientClass onRelativeLayout(RelativeLayout layout) {
        this.layout = layout;
        return this;
    }

    public FlowingGradientClass setTransitionDuration(int millis) {
        this.transitionDuration = millis;
        return this;
    }

    /** Sets the background; an AnimationDrawable fades between its frames over the transition duration and is started. */
    public FlowingGradientClass start() {
        layout.setBackgroundResource(backgroundResource);
        Drawable background = layout.getBackground();
        if (background instanceof AnimationDrawable) {
            AnimationDrawable animation = (AnimationDrawable) background;
            animation.setEnterFadeDuration(transitionDuration);
            animation.setExitFadeDuration(transitionDuration);
            animation.start();
        }
        return this;
    }
}
