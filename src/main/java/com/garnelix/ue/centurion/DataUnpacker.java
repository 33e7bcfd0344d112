/*
 * Reads fields out of a byte array in order, keeping one cursor that each getter advances past the
 * bytes it consumed. Calls must therefore follow the same sequence the data was written in.
 * getString mirrors DataPacker's one-byte-prefixed strings, while getLongString reads a two-byte
 * length prefix and getLong consumes eight bytes.
 */
package com.garnelix.ue.centurion;

import com.garnelix.ue.centurion.utils.Utils;

import java.util.Arrays;

public class DataUnpacker {
    private byte[] mData;
    private int mOffset;

    public DataUnpacker(byte[] data, int offset){
        mData = data;
        mOffset = offset;
    }

    public DataUnpacker(byte[] data){
        this(data, 0);
    }

    /**
     * Moves the cursor without reading anything; a negative count moves it back.
     */
    public DataUnpacker skip(int count){
        mOffset += count;
        return this;
    }

    public String getString(){
        // The prefix byte is read as unsigned, so lengths 0 to 255 decode.
        int stringLength = mData[mOffset] & 0xFF;
        String result = new String(mData, mOffset + 1, stringLength);
        mOffset += 1 + stringLength;
        return result;
    }

    public String getLongString() {
        int stringLength = Utils.twoBytesToInt(mData[mOffset], mData[mOffset + 1]);
        String result = new String(mData, mOffset + 2, stringLength);
        mOffset += 2 + stringLength;
        return result;
    }

    public int getInt(){
        int value = Utils.byteArrayToInt(mData, mOffset);
        mOffset += 4;
        return value;
    }

    public long getLong() {
        long value = Utils.byteArrayToLong(mData, mOffset);
        mOffset += 8;
        return value;
    }

    public int getUnsignedByte() {
        int result = Utils.byteToUnsigned(mData[mOffset]);
        mOffset += 1;
        return result;
    }

    /**
     * Unlike getUnsignedByte, the byte is sign-extended, so 0xFF returns -1.
     */
    public int getByte(){
        int result = mData[mOffset];
        mOffset += 1;
        return result;
    }

    public byte[] getByteArray(int length) {
        byte[] result = Arrays.copyOfRange(mData, mOffset, mOffset + length);
        mOffset += length;
        return result;
    }

    public int getShort(){
        int value = Utils.twoBytesToInt(mData[mOffset], mData[mOffset + 1]);
        mOffset += 2;
        return value;
    }
}
