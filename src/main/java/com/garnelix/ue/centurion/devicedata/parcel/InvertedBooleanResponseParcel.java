/*
 * Maps the first unsigned value of a payload to a Boolean with inverted sense: 0 gives true and
 * any other value gives false, matching BlePowerOnResponseParcel but read through DataUnpacker.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class InvertedBooleanResponseParcel implements IResponseParcel<Boolean> {
    @Override
    public Boolean parce(byte[] payload) {
        return parcePayload(payload);
    }

    public static Boolean parcePayload(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload));
        int state = dataUnpacker.getUnsignedByte();

        return state == 0;
    }
}
