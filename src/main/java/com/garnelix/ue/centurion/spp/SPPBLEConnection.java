/*
 * Presents one connection for a MAC address that starts as a CenturionSPPConnection and, when SPP
 * reports state 3 without disconnect() having been called, switches to a new BLEConnection and
 * connects it. Connect, disconnect, send and connection type go to whichever connection is active.
 * Received and sent data from it are republished on this object's subjects. mForceDisconnection
 * tells a requested disconnect apart from a lost link. No shown path ever switches back from BLE
 * to SPP.
 */
package com.garnelix.ue.centurion.spp;

import com.garnelix.ue.centurion.ble.BLEConnection;
import com.garnelix.ue.centurion.connection.AbstractConnection;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.MAC;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.makeLogTag;

/** Wrapper of {@link BLEConnection} and {@link CenturionSPPConnection} connections that uses SPP and falls back to BLE when the SPP connection is lost */
public class SPPBLEConnection extends AbstractConnection {

    private static final String TAG = makeLogTag(SPPBLEConnection.class);
    protected MAC mMacAddress;
    protected IConnection mActiveConnection;
    /**
     * Set false by connect and true by disconnect; read only when SPP reports state 3.
     */
    protected boolean mForceDisconnection;
    /**
     * Holds the subscriptions to the active connection's streams; it is cleared and refilled when
     * the connection is swapped.
     */
    protected CompositeSubscription mConnectionStateSubscription = new CompositeSubscription();

    public SPPBLEConnection(MAC macAddress) {
        mMacAddress = macAddress;
        mActiveConnection = new CenturionSPPConnection(mMacAddress);

        // Subscribing in the constructor means state and data events are forwarded from the start,
        // before connect is called.
        mConnectionStateSubscription.add(
                mActiveConnection.observeConnectionStateChanges()
                        .subscribe(this::onSPPConnectionStateChanged));

        mConnectionStateSubscription.add(mActiveConnection.observeDataReceive().subscribe(this::onDataReceived));
        mConnectionStateSubscription.add(mActiveConnection.observeDataSent().subscribe(this::onDataSent));
    }

    @Override
    public String getAddress() {
        return mMacAddress.toString();
    }

    public MAC getMAC() {
        return mMacAddress;
    }

    @Override
    protected void onDataReceived(byte[] data) {
        LOGD(TAG, String.format("Received data. Address: %s Current connection type: %s", getAddress(), mActiveConnection.getConnectionType()));
        mDataReceiveSubject.onNext(data);
    }

    @Override
    protected void onDataSent(byte[] data) {
        LOGD(TAG, String.format("Send data. Address: %s Current connection type: %s", getAddress(), mActiveConnection.getConnectionType()));
        mDataSentSubject.onNext(data);
    }

    @Override
    public Observable<Void> connect() {
        LOGD(TAG, String.format("Connect to SPP. Address: %s", getAddress()));
        mForceDisconnection = false;
        // After a swap this connects the BLE connection, not SPP.
        return mActiveConnection.connect();
    }

    @Override
    public Observable<Void> disconnect() {
        LOGD(TAG, String.format("Connection force closed. Address: %s Current connection type: %s", getAddress(), mActiveConnection.getConnectionType()));
        // The flag is set before delegating, so the state 3 that follows is forwarded instead of
        // starting the BLE fallback.
        mForceDisconnection = true;
        return mActiveConnection.disconnect();
    }

    @Override
    public Observable<Void> sendData(byte[] data) {
        return mActiveConnection.sendData(data);
    }

    @Override
    public ConnectionType getConnectionType() {
        // The reported type changes after a swap to BLE.
        return mActiveConnection.getConnectionType();
    }

    // States: 2 connected, 3 disconnected
    private void onSPPConnectionStateChanged(int state) {
        // A state of 2 from SPP is not forwarded to this connection's own state.
        if (state == 2) {
            return;
        }

        if (state == 3 && !mForceDisconnection) {
            // In this case connection was lost from remote device. Try to connect via BLE.
            LOGD(TAG, "SPP connection lost. Swap to BLE");
            // The SPP connection is replaced; its stream subscriptions are removed by the clear
            // below.
            mActiveConnection = new BLEConnection(mMacAddress);

            // clear unsubscribes and empties the composite but leaves it usable for the adds that
            // follow, which unsubscribe would not.
            mConnectionStateSubscription.clear();
            mConnectionStateSubscription.add(
                    mActiveConnection.observeConnectionStateChanges()
                            .subscribe(this::onBLEConnectionStateChanged));
            mConnectionStateSubscription.add(mActiveConnection.observeDataReceive().subscribe(this::onDataReceived));
            mConnectionStateSubscription.add(mActiveConnection.observeDataSent().subscribe(this::onDataSent));

            // The BLE connect runs in the background; success changes nothing here.
            mActiveConnection.connect()
                    .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                    .subscribe((Void v) -> {
                    }, (Throwable t) -> {
                        // On failure all stream subscriptions end and state 3 is reported on this
                        // connection.
                        mConnectionStateSubscription.unsubscribe();
                        setConnectionState(3);
                    });
        } else {
            // Forwards the other SPP states, including 3 after a requested disconnect.
            setConnectionState(state);
        }
    }

    private void onBLEConnectionStateChanged(int state) {
        // From BLE, only state 3 is forwarded.
        if (state == 3) {
            setConnectionState(state);
        }
    }


    @Override
    protected String getTAG() {
        return TAG;
    }
}
