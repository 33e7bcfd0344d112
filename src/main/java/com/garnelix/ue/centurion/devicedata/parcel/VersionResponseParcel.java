/*
 * Formats three header values as a dotted version string: major and minor come from unsigned reads
 * and build from getShort, so 1, 2 and 30 give 1.2.30.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

import java.util.Locale;

public class VersionResponseParcel implements IResponseParcel {

    @Override
    public String parce(byte[] paydata) {
        return parcePayload(paydata);
    }

    public static String parcePayload(byte[] paydata) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(paydata), 0);
        int major = dataUnpacker.getUnsignedByte();
        int minor = dataUnpacker.getUnsignedByte();
        int build = dataUnpacker.getShort();

        // Locale.US keeps the digits ASCII whatever the default locale is.
        String version = String.format(Locale.US,"%d.%d.%d", major, minor, build);

        return version;
    }
}
