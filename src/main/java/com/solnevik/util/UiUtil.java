/*
 * Converts dp to pixels and reads the screen size from the context's display metrics.
 */
package com.solnevik.util;

import android.content.Context;

public class UiUtil {

    /**
     * Rounds to the nearest pixel, e.g. 24dp at density 1.5 gives 36px.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 and then truncating rounds half up for non-negative values; for example 10dp
        // at density 2.625 gives 26.25 + 0.5 = 26.75, which becomes 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
