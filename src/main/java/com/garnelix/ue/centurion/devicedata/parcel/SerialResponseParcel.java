/*
 * Extracts a serial string from a reply, trimming trailing zero bytes.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import com.garnelix.ue.centurion.DataUnpacker;

public class SerialResponseParcel implements IResponseParcel<String> {
    @Override
    public String parce(byte[] paydata) {
        return parcePayload(paydata);
    }

    public static String parcePayload(byte[] paydata) {
        return parcePayload(paydata, 0);
    }

    public static String parcePayload(byte[] paydata, int offset){
        // trim trailing zero bytes
        for (int i = paydata.length - 1; i > offset + 1; i--) {
            if (paydata[i] != 0) {
                return new String(paydata, offset + 1, i-offset);
            }
        }
        // Reached when nothing past offset+1 is nonzero.
        DataUnpacker dataUnpacker = new DataUnpacker(paydata, offset);
        return dataUnpacker.getString();
    }
}
