package com.talmetec.follow.follower.for_.instagram.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class PicassoCrutch {

    /**
     * Loads an avatar into a view that rounds it itself (RoundedImageView). Picasso refuses an
     * empty address, so a missing one leaves the view's placeholder.
     */
    public static void loadRoundedImage(Context context, String url, ImageView imageView) {
        // Blank or whitespace-only addresses are skipped too, so "   " leaves the placeholder in
        // place just as null does.
        if (url == null || url.trim().isEmpty()) {
            return;
        }
        Picasso.with(context).load(url).into(imageView);
    }
}
