/*
 * Holds a device's model id, hardware revision, color and SKU attribute values as decoded from a
 * payload by buildFromPaydata.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

public class HardwareInfo {

    private int mModelId;
    private int mHardwareRevision;
    private int mColor;
    private int mSKUAttributes;

    public HardwareInfo(int modelId, int hwRev, int color, int SKUAttributes) {
        mHardwareRevision = hwRev;
        mModelId = modelId;
        mColor=color;
        mSKUAttributes=SKUAttributes;
    }

    public int getHardwareRevision() {
        return mHardwareRevision;
    }

    public int getModel() {
        return mModelId;
    }
    public int getColor() {
        return mColor;
    }
    public int getSKUAttributes() {
        return mSKUAttributes;
    }

    /**
     * This function builds a HardwareInfo from byte array
     *
     * @param data Byte array of payload
     */
    public static HardwareInfo buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        // The payload order matches the constructor: a model byte, a revision byte, a short color,
        // then an int of SKU attributes.
        return new HardwareInfo(du.getUnsignedByte(), du.getUnsignedByte(),du.getShort(),du.getInt());
    }
}
