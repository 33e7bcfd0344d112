/*
 * Static helper that supplies a device serial number, taken from the Google Play services
 * InstanceID for the given context.
 */
package com.garnelix.ue.avs.auth;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

public final class AlexaDeviceInfoProvider {

    private static final String TAG = AlexaDeviceInfoProvider.class.getSimpleName();

    /**
     * Private so the class is never instantiated.
     */
    private AlexaDeviceInfoProvider() {
    }

    public static String getDSN(final Context context) {
        InstanceID instanceID = InstanceID.getInstance(context);
        return instanceID.getId();
    }
}
