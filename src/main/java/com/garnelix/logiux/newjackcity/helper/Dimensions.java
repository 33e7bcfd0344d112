package com.garnelix.logiux.newjackcity.helper;

import android.content.res.Resources;
import android.util.TypedValue;

public class Dimensions {

    private Dimensions() {
    }

    /**
     * Density-independent pixels to whole pixels for the given resources' display.
     */
    public static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }

    /**
     * A dimension resource as whole pixels.
     */
    public static int fromResources(Resources resources, int dimenResId) {
        return resources.getDimensionPixelSize(dimenResId);
    }
}
