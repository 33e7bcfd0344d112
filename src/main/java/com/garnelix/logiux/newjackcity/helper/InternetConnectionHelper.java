package com.garnelix.logiux.newjackcity.helper;

import android.content.Context;

import com.garnelix.logiux.newjackcity.utils.InternetUtils;

public class InternetConnectionHelper {

    private InternetConnectionHelper() {
    }

    /**
     * True when the phone has a connected network.
     */
    public static boolean isInternetAvailable(Context context) {
        return InternetUtils.isInternetAvailable(context);
    }
}
