// Stand-in for the BannerGG ad banner: loads and shows no ad.
package com.talmetec.follow.follower.for_.instagram.view.activity;

import android.app.Activity;

public class BannerGG {

    public static void initAd(Activity activity) {
    }
}
