// Stand-in for the VirgoX ad SDK: starts nothing and shows no ad.
package com.virgo;

import android.app.Activity;

public class VirgoX {

    public static void init(Activity activity) {
    }

    public static void loadAndshow(Activity activity, String placement) {
    }
}
