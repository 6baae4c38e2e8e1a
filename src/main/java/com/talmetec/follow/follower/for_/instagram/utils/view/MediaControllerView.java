/*
 * Extends MediaController so that showing or hiding it also shows or collapses its parent
 * container. Visibility is reported from its own flag, which show and hide set.
 */
package com.talmetec.follow.follower.for_.instagram.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;

public class MediaControllerView extends MediaController {
    private boolean _isShowing = false;

    public MediaControllerView(Context context) {
        super(context);
    }

    public MediaControllerView(Context context, boolean useFastForward) {
        super(context, useFastForward);
    }

    public MediaControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isShowing() {
        // Reflects only the last show or hide call made on this class.
        return _isShowing;
    }

    @Override
    public void show() {
        super.show();
        _isShowing = true;

        // The cast requires the controller to be attached under a ViewGroup, and getParent must
        // not be null here.
        ViewGroup parent = (ViewGroup) getParent();
        parent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        super.hide();
        _isShowing = false;
        ViewGroup parent = (ViewGroup) getParent();
        parent.setVisibility(View.GONE);
    }
}
