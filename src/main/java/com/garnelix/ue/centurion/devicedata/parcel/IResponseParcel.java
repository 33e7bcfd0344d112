/*
 * Common contract for turning a raw reply payload into a typed value.
 */
package com.garnelix.ue.centurion.devicedata.parcel;

public interface IResponseParcel<T> {
    T parce(byte[] payload);
}
