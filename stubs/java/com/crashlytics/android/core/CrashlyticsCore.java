/*
 * Stand-in for com.crashlytics.android.core.CrashlyticsCore, part of a crash-reporting client that
 * no package registry serves. The app reaches the private doLog(int, String, String) by reflection;
 * here it writes the line to android.util.Log.
 */
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    private void doLog(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
