/*
 * Converts pixels to dp by dividing by the display density and rounding to the nearest whole
 * number; 3 px at density 2 gives 2.
 */
package com.dradania.dvideo.util;

import android.content.Context;

public class DisplayUtils {

    public static int pxToDp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
