/*
 * Carries an already-built byte array as an IMessage with no feature, function or software id.
 * buildData and getPaydata return the same array it was given, and buildResponse wraps reply bytes
 * in another RawMessage.
 */
package com.garnelix.ue.centurion.device;

public class RawMessage implements IMessage {

    protected byte[] mData;

    public RawMessage(byte[] data) {
        mData = data;
    }

    @Override
    public byte[] buildData() {
        return mData;
    }

    @Override
    public IMessage buildResponse(byte[] response) {
        return new RawMessage(response);
    }

    @Override
    public int getFeature() {
        return 0;
    }

    @Override
    public CenturionFunction getFunction() {
        return null;
    }

    @Override
    public int getFunctionId() {
        return 0;
    }

    @Override
    public String getName() {
        return "Raw message";
    }

    @Override
    public int getSWId() {
        return 0;
    }

    /**
     * swId is not stored, so getSWId keeps returning 0 after any call here.
     */
    @Override
    public void setSWId(int swId) {
        // Do nothing
    }

    @Override
    public byte[] getPaydata() {
        return mData;
    }
}
