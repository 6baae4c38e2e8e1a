package com.talmetec.follow.follower.for_.instagram.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ConverterUtil {

    /**
     * Density-independent pixels to screen pixels for the given context's display.
     */
    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The float cast avoids integer division: 10 dp at 240 dpi gives 15 px, not 10.
        return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
