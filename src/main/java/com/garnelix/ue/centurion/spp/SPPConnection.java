/*
 * Abstract Bluetooth RFCOMM transport that carries CPL messages to and from one device identified
 * by its MAC. connect() opens an insecure RFCOMM socket, retrying once after the configured
 * reconnection delay. It then takes the socket's streams, starts a reader thread and marks the
 * connection FULLY_CONNECTED; disconnect() closes the streams and socket and returns the state to
 * DISCONNECTED. Outgoing payloads are split by wrapCPLData and written package by package, while
 * raw chunks from the reader thread go to postCPLData. A failed write or read starts a background
 * disconnect and lets the caller see the error.
 */
package com.garnelix.ue.centurion.spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.garnelix.ue.centurion.connection.CPLConnection;
import com.garnelix.ue.centurion.connection.ConnectionState;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.exceptions.ConnectionException;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.MAC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import rx.Observable;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGE;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;
import static com.garnelix.ue.centurion.utils.LogUtils.makeLogTag;
import static com.garnelix.ue.centurion.utils.Utils.byteArrayToFancyHexString;

public abstract class SPPConnection extends CPLConnection {
    private static final String TAG = makeLogTag(SPPConnection.class);
    /**
     * Upper bound for one read: a 3000-byte burst arrives as several onDataReceived calls of at
     * most 1024 bytes each.
     */
    private static final int BUFFER_SIZE = 1024;
    protected MAC mMacAddress;

    protected SessionThread mSessionThread;
    protected BluetoothSocket mSocket;
    protected InputStream mInStream;
    protected OutputStream mOutStream;

    public final static int RECONNECTION_TIMEOUT = 1000;
    /**
     * Service record UUID passed to both the first and the retry socket creation.
     */
    public static final UUID LOGITECH_UUID =  UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public SPPConnection(MAC deviceMAC) {
        super();
        mMacAddress = deviceMAC;
    }

    @Override
    public String getAddress() {
        return mMacAddress.toString();
    }

    public MAC getMAC() {
        return mMacAddress;
    }

    @Override
    public Observable<Void> connect() {
        // Deferred so the state check and the blocking mSocket.connect() run at subscription time,
        // on the subscriber's scheduler, rather than when connect() is called.
        return Observable.defer(() -> {
            // Connecting is allowed only from DISCONNECTED; any other state yields an
            // IllegalStateException without touching the socket.
            if (mConnectionState != ConnectionState.DISCONNECTED) {
                return Observable.error(new IllegalStateException("Connection is already connected"));
            }

            LOGD(TAG, "Connect to device");

            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter()
                    .getRemoteDevice(mMacAddress.toString());
            try {
                mSocket = device
                        .createInsecureRfcommSocketToServiceRecord(LOGITECH_UUID);
                mSocket.connect();
            } catch (IOException e) {
                // Single retry: wait the reconnection delay, close the failed socket and create a
                // fresh one instead of reconnecting the closed socket.
                try {
                    SystemClock.sleep(connectionParams.getReconnectionDelay());
                    LOGE(TAG, "Socket creation failed.  retry one more time.");
                    closeSocketQuietly();
                    mSocket = null;
                    mSocket = device
                            .createInsecureRfcommSocketToServiceRecord(LOGITECH_UUID);
                    mSocket.connect();
                } catch (IOException e2) {
                    LOGE(TAG, "Socket creation failed on second try");
                    // After the second failure the state is still DISCONNECTED, so connect() can
                    // be subscribed again later.
                    closeSocketQuietly();
                    return Observable.error(new ConnectionException("Connection failed to connect"));
                }
            }

            try {
                mInStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
            } catch (IOException e) {
                LOGE(TAG, "Fail to open I/O via socket", e);
                closeSocketQuietly();
                return Observable.error(new ConnectionException("Connection failed to connect"));
            }

            // The reader thread starts before the state becomes FULLY_CONNECTED; priority 10
            // equals Thread.MAX_PRIORITY.
            mSessionThread = new SessionThread();
            mSessionThread.setPriority(10);
            mSessionThread.start();
            setConnectionState(ConnectionState.FULLY_CONNECTED);
            return Observable.just(null);
        });
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.SPP;
    }

    @Override
    public Observable<Void> disconnect() {
        return Observable.defer(() -> {
            // Only a FULLY_CONNECTED connection can be disconnected; a repeated call gets an
            // IllegalStateException, which the reader thread's and sendData's empty error handlers
            // swallow.
            if (mConnectionState != ConnectionState.FULLY_CONNECTED) {
                return Observable.error(new IllegalStateException("Connection is not connected"));
            }

            // Each close sits in its own try so one failure does not skip the rest; closing the
            // socket also makes the reader thread's blocking read throw.
            try {
                mOutStream.close();
            } catch (Exception e) {
            }
            try {
                mInStream.close();
            } catch (Exception e) {
            }
            try {
                mSocket.close();
            } catch (Exception e) {
            }
            mSessionThread.interrupt();
            mSessionThread = null;
            LOGD(TAG, "Disconnected from device");
            setConnectionState(ConnectionState.DISCONNECTED);
            return Observable.just(null);
        });
    }

    @Override
    public Observable<Void> sendData(byte[] dataToSend) {
        // Checked eagerly at call time, not at subscription.
        checkNotNull(dataToSend);

        return Observable.defer(() -> {
            try {
                // Errors from checkConnection are emitted through the Observable instead of being
                // thrown to the subscriber.
                checkConnection();
            } catch (Exception e) {
                return Observable.error(e);
            }

            // Packages are written in order; if one write fails, earlier packages have already
            // gone out.
            byte[][] wrappedData = wrapCPLData(dataToSend);
            try {
                for (byte[] bytePackage : wrappedData) {
                    sendDataToSPP(bytePackage);
                }
            } catch (IOException e) {
                LOGW(TAG, "Connection lost while sending data");
                // Fire-and-forget disconnect on the connectivity schedulers; its result and errors
                // are ignored and the caller only sees the ConnectionException below.
                disconnect()
                        .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                        .subscribe(v -> {},
                                (error) -> {});
                return Observable.error(new ConnectionException("Failed to write to the stream. Stream connection lost"));
            }

            return Observable.just(null);
        });
    }

    private void closeSocketQuietly() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Writes the whole package, then reports it through onDataSent, which logs it and publishes it
     * on mDataSentSubject.
     */
    protected void sendDataToSPP(byte[] dataToSend) throws IOException {
        mOutStream.write(dataToSend);
        onDataSent(dataToSend);
    }

    @Override
    protected void onDataReceived(byte[] receivedData) {
        LOGD(TAG, String.format("Address: %s Received: %s", mMacAddress, byteArrayToFancyHexString(receivedData)));

        // Raw chunks are passed on as read; they need not line up with CPL message boundaries.
        postCPLData(receivedData);
    }

    @Override
    protected void onDataSent(byte[] sentData) {
        LOGD(TAG, String.format("Address: %s Sent: %s", mMacAddress, byteArrayToFancyHexString(sentData)));

        mDataSentSubject.onNext(sentData);
    }

    @Override
    protected void onCPLMessageReceived(byte[] cplMessageData) {
        LOGD(TAG, String.format("Address: %s CPL message received: %s", mMacAddress, byteArrayToFancyHexString(cplMessageData)));

        // Subscribers to mDataReceiveSubject get the message data as produced by the base class.
        mDataReceiveSubject.onNext(cplMessageData);
    }

    private class SessionThread extends Thread {
        public SessionThread() {
        }

        /**
         * Loops until interrupted or until a read fails; disconnect() both sets the interrupt flag
         * and closes the stream, so either ends the loop.
         */
        public void run() {
            LOGD(TAG, "Begin session thread");
            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            while (!isInterrupted()) {
                try {
                    Arrays.fill(buffer, (byte) 0);
                    // Blocks until data arrives; a return of -1 (end of stream) is turned into an
                    // IOException so both cases share the lost-connection path.
                    bytesRead = mInStream.read(buffer);
                    if (bytesRead < 0) throw new IOException("End of stream");
                    // Copies exactly the bytes read, e.g. a read of 7 bytes yields a 7-byte array,
                    // so listeners never see trailing buffer contents.
                    byte[] actualData = new byte[bytesRead];
                    System.arraycopy(buffer, 0, actualData, 0, bytesRead);
                    onDataReceived(actualData);
                } catch (IOException e) {
                    LOGW(TAG, "Connection lost while receiving data");
                    // Starts a background disconnect and leaves the loop; if the connection is no
                    // longer FULLY_CONNECTED, the IllegalStateException it emits is swallowed.
                    disconnect()
                            .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                            .subscribe(v -> {},
                                    (error) -> {});
                    break;
                }
            }
        }
    }

}
