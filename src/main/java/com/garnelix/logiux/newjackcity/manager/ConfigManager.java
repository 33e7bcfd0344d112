package com.garnelix.logiux.newjackcity.manager;

import android.content.Context;
import android.content.res.Resources;

import com.garnelix.logiux.newjackcity.R;

/**
 * Holds HockeyApp switches read once from boolean resources at construction; later resource
 * changes are not picked up.
 */
public class ConfigManager {

    // ----------------------------------------------------------------------
    // region Members
    // ----------------------------------------------------------------------

    /**
     * Singleton instance.
     */
    private static ConfigManager mInstance;

    /**
     * Fixed after construction; the class has no setters.
     */
    private boolean mHockeyAppCrashReportsEnabled;
    private boolean mHockeyAppCrashReportsAutoUploadEnabled;
    private boolean mHockeyAppUpdateNotificationsEnabled;

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Lifecycle
    // ----------------------------------------------------------------------

    /**
     * Initializes the ConfigManager singleton
     *
     * @param context Context used to read the configuration resources
     */
    public static void init(Context context) {
        // Must run before get(), which returns null until then. Calling it again replaces the
        // instance and rereads the resources.
        mInstance = new ConfigManager(context);
    }

    /**
     * Returns the singleton instance of this class
     *
     * @return The singleton instance
     */
    public static synchronized ConfigManager get() {
        // Returns whatever init stored; it never creates an instance.
        return mInstance;
    }

    /**
     * Constructs a new instance of ConfigManager
     */
    private ConfigManager(Context context) {
        // The context is only read here and is not kept by the instance.
        Resources resources = context.getResources();

        mHockeyAppCrashReportsEnabled = resources.getBoolean(R.bool.config_hockeyapp_crash_reports_enabled);
        mHockeyAppCrashReportsAutoUploadEnabled = resources.getBoolean(R.bool.config_hockeyapp_crash_reports_auto_upload_enabled);
        mHockeyAppUpdateNotificationsEnabled = resources.getBoolean(R.bool.config_hockeyapp_update_notifications_enabled);
    }

    // endregion

    // ----------------------------------------------------------------------
    // region Methods - Public
    // ----------------------------------------------------------------------

    /**
     * Returns whether the HockeyApp update notifications are enabled
     *
     * @return True if update notifications are enabled, false otherwise
     */
    public boolean isHockeyAppUpdateNotificationsEnabled() {
        return mHockeyAppUpdateNotificationsEnabled;
    }

    /**
     * Returns whether the HockeyApp crash reports are enabled
     *
     * @return True if crash reports are enabled, false otherwise
     */
    public boolean isHockeyAppCrashReportsEnabled() {
        return mHockeyAppCrashReportsEnabled;
    }

    /**
     * Returns whether the HockeyApp crash report automatic upload is enabled
     *
     * @return True if crash report automatic upload is enabled, false otherwise
     */
    public boolean isHockeyAppCrashReportAutoUploadEnabled() {
        return mHockeyAppCrashReportsAutoUploadEnabled;
    }

    // endregion

}
