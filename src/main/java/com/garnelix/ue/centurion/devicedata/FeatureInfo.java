/*
 * Describes one device feature by its index, type and version as decoded from a payload, and looks
 * up a display name from the index through Features.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.feature.Features;

public class FeatureInfo {
    private int mIndex;
    private int mVersion;
    private int mType;

    /**
     * The parameter order is index, type, version, which matches the payload, although the fields
     * declare version before type.
     */
    public FeatureInfo(int index, int type, int version) {
        mIndex = index;
        mType = type;
        mVersion = version;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getVersion() {
        return mVersion;
    }

    public int getType() {
        return mType;
    }

    public String getName() {
        return Features.getName(mIndex);
    }

    /**
     * This function builds a FeatureInfo from byte array
     * @param data Byte array of payload
     */
    public static FeatureInfo buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        // Three unsigned bytes are read left to right: index, type, version.
        return new FeatureInfo(du.getUnsignedByte(), du.getUnsignedByte(), du.getUnsignedByte());
    }
}
