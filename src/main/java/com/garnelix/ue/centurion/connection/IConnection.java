/*
 * Contract that every transport connection exposes: lifecycle calls that return Observables, a
 * state code that can be read directly or observed as a stream, and sending bytes together with
 * streams of received and sent bytes.
 */
package com.garnelix.ue.centurion.connection;

import rx.Observable;

public interface IConnection {
    ConnectionType getConnectionType();

    String getAddress();

    boolean isConnected();

    Observable<Void> connect();
    Observable<Void> authorize(byte[] authData);
    Observable<Void> disconnect();

    Observable<Integer> observeConnectionStateChanges();

    int getConnectionState();

    Observable<Void> sendData(byte[] data);
    Observable<byte[]> observeDataReceive();
    Observable<byte[]> observeDataSent();

    Observable<Void> powerOnSpeaker(byte[] device);
    Observable<Void> powerOffSpeaker(byte[] device);

    void setConnectionParams(ConnectionParams connectionParams);
}
