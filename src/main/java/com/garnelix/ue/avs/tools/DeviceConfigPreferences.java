/*
 * Stores and reads the AVS host string in a private preferences file named after the class tag.
 * The SharedPreferences object is fetched on first use and cached in a static field. Both public
 * methods pass the application context when fetching it.
 */
package com.garnelix.ue.avs.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class DeviceConfigPreferences {
  private static final String TAG = "DeviceConfigPreferences";
  private static SharedPreferences mPreferences;

  private static SharedPreferences getPreferences(Context context) {
    if (mPreferences == null) {
      mPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
    return mPreferences;
  }

  public static final String PREF_AVS_HOST = "com.garnelix.ue.avs.tools.PREF_AVS_HOST";

  /**
   * Returns defaultHost when no host has been saved.
   */
  public static String getAvsHost(Context context, String defaultHost) {
    Context applicationContext = context.getApplicationContext();
    return getPreferences(applicationContext).getString(PREF_AVS_HOST, defaultHost);
  }

  public static void setAvsHost(Context context, String host) {
    Context applicationContext = context.getApplicationContext();
    SharedPreferences.Editor editor = getPreferences(applicationContext).edit();
    editor.putString(PREF_AVS_HOST, host);
    // commit writes to disk before it returns, unlike the apply calls used in AVSPrefs.
    editor.commit();
  }
}
