/*
 * Base class for transport connections. It holds the current state code and three PublishSubjects
 * that pass state changes, received data and sent data on to observers. Subclasses report events
 * through setConnectionState, onDataReceived and onDataSent. Callers subscribe through the observe
 * methods, which hand out the subjects directly, so a late subscriber sees only events emitted
 * after it subscribes. Authorization and speaker power calls fail by default with an error
 * Observable unless a subclass overrides them.
 */
package com.garnelix.ue.centurion.connection;

import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.subjects.PublishSubject;

public abstract class AbstractConnection implements IConnection {

    protected final PublishSubject<byte[]> mDataReceiveSubject =
            PublishSubject.create();
    protected final PublishSubject<byte[]> mDataSentSubject =
            PublishSubject.create();

    protected final PublishSubject<Integer> mConnectionStateSubject =
            PublishSubject.create();
/**
 * Fair lock, so waiting threads acquire it in arrival order; setConnectionState holds it while
 * storing and emitting a state.
 */
protected final ReentrantLock mThreadSafeWorkLock = new ReentrantLock(true);
    @ConnectionState.Code
    protected volatile int mConnectionState = ConnectionState.DISCONNECTED;
    protected ConnectionParams connectionParams = new ConnectionParams();
    @Override
    public boolean isConnected() {
        // Only FULLY_CONNECTED counts, so DEEP_SLEEP_CONNECTED and every other code return false.
        return mConnectionState == ConnectionState.FULLY_CONNECTED;
    }

    protected abstract String getTAG();

    protected synchronized void setConnectionState(@ConnectionState.Code int state) {
        mThreadSafeWorkLock.lock();
        try {
            // Storing and emitting happen under the lock, so concurrent callers cannot interleave
            // and observers receive states in the order they were stored.
            mConnectionState = state;
            mConnectionStateSubject.onNext(state);
        } finally {
            mThreadSafeWorkLock.unlock();
        }
    }

    @Override
    public int getConnectionState() {
        return mConnectionState;
    }

    protected void checkConnection() throws ConnectionException {
        // Subclasses call this before doing I/O; every state except FULLY_CONNECTED throws.
        if (!isConnected()) {
            throw new ConnectionException("Connection is not connected. Call open connection first");
        }
    }

    @Override
    public Observable<Integer> observeConnectionStateChanges() {
        return mConnectionStateSubject;
    }

    @Override
    public Observable<byte[]> observeDataReceive() {
        return mDataReceiveSubject;
    }

    @Override
    public Observable<byte[]> observeDataSent() {
        return mDataSentSubject;
    }

    protected void onDataReceived(byte[] data) {
        LogUtils.LOGD(getTAG(), String.format("Address: %s Received: %s", getAddress(), Utils.byteArrayToFancyHexString(data) ));
        mDataReceiveSubject.onNext(data);
    }

    protected void onDataSent(byte[] data) {
        mDataSentSubject.onNext(data);
    }

    @Override
    public Observable<Void> authorize(byte[] authData) {
        return Observable.error(new UnsupportedOperationException("this connection not allowed to authorize"));
    }

    @Override
    public Observable<Void> powerOnSpeaker(byte[] device){
        return Observable.error(new UnsupportedOperationException("this connection not allowed to authorize"));
    }

    @Override
    public Observable<Void> powerOffSpeaker(byte[] device){
        return Observable.error(new UnsupportedOperationException("this connection not allowed to authorize"));
    }

    public void setConnectionParams(ConnectionParams connectionParams) {
        this.connectionParams = connectionParams;
    }
}
