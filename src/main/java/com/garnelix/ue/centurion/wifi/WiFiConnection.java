/*
 * Carries a CPL connection over UDP to one device address. connect binds a datagram socket on the
 * discovery scan port, points it at the device and starts a session thread that reads datagrams
 * and hands each one to onDataReceived. sendData splits outgoing bytes with wrapCPLData and sends
 * each piece as its own datagram. connect, disconnect and sendData return deferred Observables, so
 * their work runs on each subscription rather than when they are called. The state moves from
 * DISCONNECTED to FULLY_CONNECTED in connect and back in disconnect, and a send or receive failure
 * starts an asynchronous disconnect.
 */
package com.garnelix.ue.centurion.wifi;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.connection.CPLConnection;
import com.garnelix.ue.centurion.connection.ConnectionState;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import rx.Observable;

public class WiFiConnection extends CPLConnection {
    private static final String TAG = LogUtils.makeLogTag(WiFiConnection.class);
    /**
     * Receive buffer size in bytes for the session thread; DatagramSocket.receive cuts a longer
     * datagram to this size.
     */
    private static final int BUFFER_SIZE = 2048;

    protected DatagramSocket mSocket;
    protected SessionThread mSessionThread;
    /**
     * Device endpoint fixed at construction; it is the connect target, the send destination and
     * the source of the getAddress string.
     */
    protected InetSocketAddress mAddress;

    public WiFiConnection(InetSocketAddress address) {
        mAddress = address;
    }

    @Override
    public String getAddress() {
        return mAddress.toString();
    }

    public InetSocketAddress getInetAddress() {
        return mAddress;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Observable<Void> connect() {
        return Observable.defer(() -> {
            // Only a DISCONNECTED connection may connect; any other state becomes an
            // IllegalStateException delivered as the Observable's error, not thrown.
            if (mConnectionState != ConnectionState.DISCONNECTED) {
                return Observable.error(
                        new IllegalStateException(
                                "Connection is already connected"));
            }
            LogUtils.LOGD(TAG, "Connect to device");
            try {
                // Created unbound (null address) so setReuseAddress takes effect before bind; the
                // local port is the discovery scan port.
                mSocket = new DatagramSocket(null);
                mSocket.setReuseAddress(true);
                mSocket.bind(new InetSocketAddress(WiFiDiscoverer.DEFAULT_SCAN_PORT));
                // Connecting the socket fixes the peer, so it sends only to mAddress and receives
                // only from it.
                mSocket.connect(mAddress);
                mSessionThread = new SessionThread();
                mSessionThread.start();
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "Socket creation failed", e);
                // Closes the partly set-up socket; the state stays DISCONNECTED, so connect can be
                // tried again.
                if (mSocket != null) {
                    mSocket.close();
                }
                return Observable.error(new ConnectionException("Connection failed to connect"));
            }
            setConnectionState(ConnectionState.FULLY_CONNECTED);
            return Observable.just(null);
        });
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.WIFI;
    }

    @Override
    public Observable<Void> disconnect() {
        return Observable.defer(() -> {
            if (mConnectionState != ConnectionState.FULLY_CONNECTED) {
                return Observable
                        .error(new IllegalStateException("Connection is not connected"));
            }
            // The close comes before interrupt because a blocked DatagramSocket.receive does not
            // react to interrupt; closing makes it throw, which ends the session thread.
            try {
                mSocket.close();
            } catch (Exception e) {
            }
            mSessionThread.interrupt();
            mSessionThread = null;
            LogUtils.LOGD(TAG, "Disconnected from device");
            setConnectionState(ConnectionState.DISCONNECTED);
            return Observable.just(null);
        });
    }

    @Override
    public boolean isConnected() {
        return mConnectionState == ConnectionState.FULLY_CONNECTED;
    }

    @Override
    public Observable<Void> sendData(byte[] data) {
        // Null data fails at call time, before any subscription.
        Preconditions.checkNotNull(data);
        return Observable.defer(() -> {
                    try {
                        // A failure from checkConnection is delivered as the Observable's error
                        // rather than thrown.
                        checkConnection();
                    } catch (Exception e) {
                        return Observable.error(e);
                    }
                    try {
                        // Each piece from wrapCPLData goes out as one datagram, and onDataSent
                        // follows each successful send, so pieces sent before a failure are still
                        // reported.
                        for (byte[] packet: wrapCPLData(data)) {
                            DatagramPacket wiFiPacket = new DatagramPacket(packet, packet.length, mAddress);
                            mSocket.send(wiFiPacket);
                            onDataSent(packet);
                        }
                        return Observable.just(null);
                    } catch (IOException e) {
                        LogUtils.LOGW(TAG, "Connection lost while sending data");
                        // Tears the connection down on the connectivity schedulers without waiting
                        // and drops both outcomes; the caller gets a ConnectionException instead.
                        disconnect()
                                .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                                .subscribe(x ->{}, t ->{});
                        return Observable.error(new ConnectionException("Failed to write to the stream. Stream connection lost"));
                    }
                }
        );
    }

    private class SessionThread extends Thread {
        public SessionThread() {
        }

        @Override
        public void run() {
            LogUtils.LOGD(TAG, "Begin session thread");
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                // One packet is reused for every receive; its length after a receive gives the
                // number of valid bytes in buffer.
                DatagramPacket wiFiPacket = new DatagramPacket(buffer, buffer.length, mAddress);
                while (!isInterrupted()) {
                    mSocket.receive(wiFiPacket);
                    int length = wiFiPacket.getLength();
                    byte[] cplPacket = new byte[length];
                    // Copies only the received bytes so the next receive can overwrite buffer.
                    System.arraycopy(buffer, 0, cplPacket, 0, length);
                    onDataReceived(cplPacket);
                }
                // Reached when the loop sees the interrupt flag between datagrams.
                disconnect()
                        .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                        .subscribe(x ->{}, t ->{});
            } catch (IOException e) {
                LogUtils.LOGW(TAG, "Connection lost while receiving data");
                // Also reached when disconnect closes the socket; if the state is already
                // DISCONNECTED by then, this second disconnect's IllegalStateException is
                // swallowed by the empty error handler.
                disconnect()
                        .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                        .subscribe(x ->{}, t ->{});
            }
            LogUtils.LOGD(TAG, "Session thread stopped");
        }
    }
}
