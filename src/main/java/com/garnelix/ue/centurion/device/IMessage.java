/*
 * Contract for a protocol frame: serialize with buildData and parse a reply with buildResponse.
 */
package com.garnelix.ue.centurion.device;

public interface IMessage {
    byte[] buildData();

    String getName();

    int getFeature();

    int getFunctionId();

    int getSWId();

    byte[] getPaydata();

    void setSWId(int swId);

    IMessage buildResponse(byte[] data);

    CenturionFunction getFunction();
}
