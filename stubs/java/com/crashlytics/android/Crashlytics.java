/*
 * Stand-in for com.crashlytics.android.Crashlytics, a crash-reporting client that no package
 * registry serves. Nothing is sent anywhere: exceptions and log lines go to android.util.Log.
 * Holds the members the app calls: getInstance(), the public core field and logException().
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Crashlytics INSTANCE = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return INSTANCE;
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
