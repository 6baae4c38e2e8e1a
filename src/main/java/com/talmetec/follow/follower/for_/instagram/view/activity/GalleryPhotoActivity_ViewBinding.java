/*
 * Binds GalleryPhotoActivity's pager field to the R.id.imageVP view and clears it again on unbind.
 * The one-argument constructor searches the activity's decor view; findRequiredViewAsType throws
 * if that view is missing or has the wrong type.
 */
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetec.follow.follower.for_.instagram.R;

public class GalleryPhotoActivity_ViewBinding implements Unbinder {
    private GalleryPhotoActivity target;

    @UiThread
    public GalleryPhotoActivity_ViewBinding(GalleryPhotoActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public GalleryPhotoActivity_ViewBinding(GalleryPhotoActivity target, View source) {
        this.target = target;

        target.pager = Utils.findRequiredViewAsType(source, R.id.imageVP, "field 'pager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        GalleryPhotoActivity target = this.target;
        // target is set to null on the first unbind, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pager = null;
    }
}
