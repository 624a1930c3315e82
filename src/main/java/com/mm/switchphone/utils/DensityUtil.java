package com.mm.switchphone.utils;

import android.content.Context;

/**
 * dp to pixels for the screen of a context.
 */
public class DensityUtil {
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
