/*
 * Loads an image into an ImageView, scaled to fit, center-cropped and blurred by two
 * BlurTransformation passes, and reports the outcome through OnSuccess. load falls back to a
 * bundled placeholder drawable on failure and reports onError after it. loadNoDownscale only ever
 * reports success.
 */
package com.talmetec.follow.follower.for_.instagram.utils;

import android.content.Context;
import android.widget.ImageView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class PicassoLoader {
    public static void load(final Context context, String link, final ImageView imageView, final OnSuccess onSuccess) {
        final ArrayList<Transformation> transformations = new ArrayList<>();
        // The first pass also gives a sampling value of 3; the second pass uses the library
        // default.
        transformations.add(new BlurTransformation(context, 25, 3));
        transformations.add(new BlurTransformation(context, 25));

        Picasso.with(context)
                .load(link)
                .fit()
                .centerCrop().transform(transformations)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        onSuccess.onSuccess();
                    }

                    @Override
                    public void onError() {

                        // The fallback image gets the same blur. onError is reported only once the
                        // placeholder has been shown; if the placeholder also fails, the caller
                        // gets no callback at all.
                        Picasso.with(context)
                                .load(R.drawable.photo_unavailable)
                                .fit()
                                .centerCrop().transform(transformations)
                                .into(imageView, new Callback() {
                                    @Override
                                    public void onSuccess() {
                                        onSuccess.onError();
                                    }

                                    @Override
                                    public void onError() {

                                    }
                                });
                    }
                });
    }

    public static void loadNoDownscale(final Context context, String link, final ImageView imageView, final OnSuccess onSuccess) {
        final ArrayList<Transformation> transformations = new ArrayList<>();
        // Both passes omit the sampling argument that load gives its first pass.
        transformations.add(new BlurTransformation(context, 25));
        transformations.add(new BlurTransformation(context, 25));

        Picasso.with(context)
                .load(link)
                .fit()
                .centerCrop().transform(transformations)
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        onSuccess.onSuccess();
                    }

                    // Failures are ignored, so callers of this method never receive onError.
                    @Override
                    public void onError() {

                    }
                });
    }

    public interface OnSuccess {
        void onSuccess();

        void onError();
    }
}
