/*
 * Holds an equalizer mode and five band levels decoded from a payload, with each band checked
 * against the signed byte range.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

public class EQInfo {
	private int mMode;
	public static final int EQ_BAND_COUNT = 5;
	public static final int EQ_BAND_MIN = -128;
	public static final int EQ_BAND_MAX = 127;
    private int[] mBands;

    public EQInfo(int mode, int band1,int band2, int band3, int band4, int band5) {
		// Each band must lie between -128 and 127, or checkArgument throws
		// IllegalArgumentException. The mode has no such check.
		Preconditions.checkArgument(band1 >= EQ_BAND_MIN && band1 <= EQ_BAND_MAX);
		Preconditions.checkArgument(band2 >= EQ_BAND_MIN && band2 <= EQ_BAND_MAX);
		Preconditions.checkArgument(band3 >= EQ_BAND_MIN && band3 <= EQ_BAND_MAX);
		Preconditions.checkArgument(band4 >= EQ_BAND_MIN && band4 <= EQ_BAND_MAX);
		Preconditions.checkArgument(band5 >= EQ_BAND_MIN && band5 <= EQ_BAND_MAX);

        mMode = mode;
        mBands = new int[]{band1,band2,band3,band4,band5};
    }

    public int getMode() {
        return mMode;
    }

    public int[] getBands() {
        // Returns the internal array itself, so writes by the caller change this object's bands.
        return mBands;
    }

    /**
     * This function builds a EQInfo from byte array
     * @param data Byte array of payload
     */
    public static EQInfo buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        // Six values are read in order: the mode, then bands one to five.
        return new EQInfo(du.getByte(),du.getByte(), du.getByte(), du.getByte(), du.getByte(), du.getByte());
    }
}
