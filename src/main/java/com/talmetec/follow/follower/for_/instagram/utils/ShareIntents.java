package com.talmetec.follow.follower.for_.instagram.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareIntents {

    /**
     * Shares the app's store link through the named app (e.g. "instagram" is com.instagram.android)
     * when it is installed, else through the system chooser.
     */
    public static void share(Activity activity, String app) {
        // Shares the store page of this same package, so a build with another package id links to
        // its own page.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + activity.getPackageName());
        // The package is built from the name: share(activity, "twitter") targets
        // com.twitter.android.
        intent.setPackage("com." + app + ".android");
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            // The package has to be cleared, or the chooser would offer only the app that was just
            // found missing.
            intent.setPackage(null);
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }
}
