/*
 * Converts dp to pixels for the display's density.
 */
package com.mirenix.ezguard.utils;

import android.content.Context;

public class UI {
    public static int dpsToPixels(Context context, int dps) {
        // Rounded to nearest: 9 dp at density 1.5 is 13.5, giving 14.
        return Math.round(dps * context.getResources().getDisplayMetrics().density);
    }
}
