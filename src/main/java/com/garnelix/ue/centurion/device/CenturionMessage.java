/*
 * Represents one Centurion protocol frame: a feature byte, then a byte packing a function id in
 * its upper four bits and a SW id in its lower four, then an optional payload. Outgoing messages
 * are made through the Builder or the feature/function constructors and serialized by buildData.
 * Incoming bytes become a message through buildResponse, which calls the byte-array constructor.
 * Parsed messages carry no CenturionFunction object, only its id.
 */
package com.garnelix.ue.centurion.device;

import com.garnelix.ue.centurion.utils.Utils;

import java.util.Locale;

public class CenturionMessage implements IMessage{

    private int mFeature, mFunctionId, mSWId;
    private byte[] mPaydata;
    private CenturionFunction mCenturionFunction;
    public static final int ERROR_CODE = -1, COMMAND_HEADER_LENGTH = 2;
    public static final byte[] NOP_MESSAGE = new byte[]{0, 0, 0};

    /**
     * Expects at least two bytes; the payload is everything after the header, so a two-byte frame
     * yields an empty payload.
     */
    public CenturionMessage(byte[] data) {
        mFeature = data[0];
        mFunctionId = Utils.getMostSignificantHalfByte(data[1]);
        mSWId = Utils.getLeastSignificantHalfByte(data[1]);
        mPaydata = new byte[data.length - 2];
        System.arraycopy(data, 2, mPaydata, 0, mPaydata.length);
    }

    public CenturionMessage(int feature, CenturionFunction function) {
        this.mFeature = feature;
        this.mCenturionFunction = function;
        this.mFunctionId = function.getId();
    }

    public CenturionMessage(int feature, CenturionFunction function, byte[] paydata) {
        this.mFeature = feature;
        this.mCenturionFunction = function;
        this.mFunctionId = function.getId();
        this.mPaydata = paydata;
    }

    @Override
    public byte[] buildData() {
        byte[] data;

        // A null payload gives a header-only frame of two bytes.
        if (mPaydata == null) {
            data = new byte[COMMAND_HEADER_LENGTH];
        } else {
            data = new byte[COMMAND_HEADER_LENGTH + mPaydata.length];
            System.arraycopy(mPaydata,0,data,2,mPaydata.length);
        }
        data[0] = (byte) mFeature;
        // Packs both ids into one byte: function 3 and SW id 0xA give 0x30 | 0x0A = 0x3A; only the
        // low four bits of each id survive.
        data[1] = (byte) ((mFunctionId<<4 & 0xF0) | mSWId & 0xF);
        return data;
    }

    @Override
    public String getName() {
        return String.format(Locale.US, "Feature: 0x%02X Function: 0x%02X", mFeature, mFunctionId);
    }

    public int getFeature() {
        return mFeature;
    }

    public int getFunctionId() {
        return mFunctionId;
    }

    public int getSWId() {
        return mSWId;
    }

    @Override
    public byte[] getPaydata() {
        return mPaydata;
    }

    public void setSWId(int swId){
        this.mSWId = swId;
    }

    @Override
    public IMessage buildResponse(byte[] data) {
        return new CenturionMessage(data);
    }

    @Override
    public CenturionFunction getFunction() {
        return this.mCenturionFunction;
    }

    public static class Builder {
        int mFeatureIndex;
        CenturionFunction mFunction;
        byte[] mPayload;

        public Builder feature(int featureIndex) {
            mFeatureIndex = featureIndex;
            return this;
        }

        public Builder function(CenturionFunction function) {
            mFunction = function;
            return this;
        }

        public Builder payload(byte[] payload) {
            mPayload = payload;
            return this;
        }

        /**
         * Feature defaults to 0 and payload to null; a function must be set, since the constructor
         * calls getId on it.
         */
        public IMessage build() {
            return new CenturionMessage(mFeatureIndex, mFunction, mPayload);
        }
    }
}
