/*
 * Wraps one BLE peripheral, identified by its MAC, as a CPLConnection built on RxAndroidBle.
 * connect() opens a GATT link with retries, enables notifications on the write, long-response and
 * authorize/power characteristics, then reports FULLY_CONNECTED. connectInSpeakerOffMode() opens
 * the link but enables only the authorize/power notification. Incoming data reaches onDataReceived
 * in one of two ways: directly from write-characteristic notifications, or as a long response
 * announced by a two-byte length notification and then read. Sending, authorising and power writes
 * go through mConnection, which only a connect path sets, and every long-lived subscription sits
 * in mConnectionSubscription, which disconnect clears.
 */
package com.garnelix.ue.centurion.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.connection.CPLConnection;
import com.garnelix.ue.centurion.connection.ConnectionState;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.RetryWithDelay;
import com.polidea.rxandroidble.NotificationSetupMode;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;

import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subscriptions.CompositeSubscription;

import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGE;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;
import static com.garnelix.ue.centurion.utils.Utils.byteArrayToFancyHexString;
import static com.garnelix.ue.centurion.utils.Utils.bytesToInt;

public class BLEConnection extends CPLConnection {

    private static final String TAG = LogUtils.makeLogTag(BLEConnection.class);

    /**
     * Fixed at construction; used to look up the RxBleDevice on each connect and to tag log lines.
     */
    private MAC mMac;

    /**
     * Null until establishConnection emits in either connect path. sendData, authorize, the power
     * methods and readLongResponseData all dereference it.
     */
    private RxBleConnection mConnection;

    /**
     * Holds the connection, notification and state-listener subscriptions. clear() unsubscribes
     * them but leaves the composite usable, so the same instance serves later connect attempts;
     * unsubscribing the establishConnection subscription ends the GATT link in RxAndroidBle.
     */
    private CompositeSubscription mConnectionSubscription = new CompositeSubscription();

    /**
     * Requested once per connect(); the negotiated value is only logged by onMtuChange.
     */
    private static final int MTU_SIZE = 512;

    private static final UUID UUID_PRIMARY_SERVICE = UUID.fromString("7FD36E38-4680-4A77-BEA3-BEEAEECBF592");

    private static final UUID UUID_POWER_SERVICE = UUID.fromString("1b7e8251-2877-41c3-b46e-cf057c562023");
    /**
     * Both notifications and commands are always write operations. In order to receive the response the
     * application will need to register for the notifications on Write Characteristics.
     */
    private static final UUID WRITE_CHARACTERISTIC = UUID.fromString("748E2216-8B9A-4598-A0C6-2DEE1AF454DB");

    /**
     * Shared by authorize, powerOnSpeaker and powerOffSpeaker, which differ only in the flag byte
     * appended to the payload.
     */
    private static final UUID AUTH0RIZE_AND_REMOTE_POWER = UUID.fromString("5E9BF2A8-F93F-4481-A67E-3B2F4A07891A");
    /**
     * Long responses are always read operations. The application has to register for "notify" to get a
     * signal when data is ready to read
     */
    private static final UUID LONG_RESPONSE_CHARACTERISTIC = UUID.fromString("8F83DD07-E637-5CEA-A223-F1F3B64B73EE");

    /**
     * Each flag is written as the final byte after the caller's payload, so the payload length
     * plus one gives the write size.
     */
    private static final byte FLAG_AUTHENTICATE = (byte) 0x42;
    private static final byte FLAG_POWER_OFF = (byte) 0xAA;
    private static final byte FLAG_POWER_ON = (byte) 0xFF;
    public BLEConnection(MAC mac) {
        mMac = mac;
    }

    @Override
    public String getAddress() {
        return mMac.toString();
    }

    public MAC getMAC() {
        return mMac;
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public Observable<Void> connect() {
        // Deferring moves the state check and subject creation to subscription time, so each
        // subscription to the result makes its own attempt.
        return Observable.defer(() -> {

            // Only DISCONNECTED may start a connection; a call while CONNECTING or connected
            // errors at once and leaves the existing link alone.
            if (mConnectionState != ConnectionState.DISCONNECTED)
                return Observable.error(new IllegalStateException("Connection is already connected"));
            // The caller's subscription receives one onNext(null) on success or onError on
            // failure; onCompleted is never sent.
            PublishSubject<Void> connectSubject = PublishSubject.create();
            // 0 = connecting
            mConnectionState = ConnectionState.CONNECTING;

            // Requires BLERxClient.init to have run, since get() returns null before that.
            RxBleDevice device = BLERxClient.get().getBleDevice(mMac.toString());

            /* Connect to the device. */
            mConnectionSubscription.add(device.establishConnection(false)
                    .retryWhen(new RetryWithDelay(connectionParams.getReconnectionTryCount(), connectionParams.getReconnectionDelay()) {
                        @Override
                        public boolean onRetry(int attempt, Throwable throwable) {
                            LOGD(TAG, "retrying BLE connection: " + device.getMacAddress());
                            // Classic discovery is started on every retry attempt, then
                            // RetryWithDelay decides from the attempt number whether to retry
                            // after the configured delay or give up.
                            BluetoothAdapter.getDefaultAdapter().startDiscovery();
                            return super.onRetry(attempt, throwable);
                        }
                    })
                    .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                    .subscribe(
                            rxBleConnection -> {
                                // Stored first so the notification setups below and any later
                                // write can reach the link.
                                mConnection = rxBleConnection;

                                //request MTU upgrade
                                mConnection.requestMtu(MTU_SIZE).subscribe(this::onMtuChange, throwable -> {
                                });
                                /* Register for "notify" on Write Characteristic */
                                mConnectionSubscription
                                        .add(mConnection.setupNotification(WRITE_CHARACTERISTIC, NotificationSetupMode.COMPAT)
                                                .flatMap(observable -> observable)
                                                .subscribe(
                                                        this::onWriteCharacteristicNotification,
                                                        throwable -> LOGD(TAG, "Subscription error")
                                                )
                                        );

                                /* Register for "notify" on Long Response Characteristic */
                                mConnectionSubscription
                                        .add(mConnection.setupNotification(LONG_RESPONSE_CHARACTERISTIC, NotificationSetupMode.COMPAT)
                                                .flatMap(observable -> observable)
                                                .subscribe(
                                                        this::onLongResponseCharacteristicNotification,
                                                        throwable -> LOGD(TAG, "Subscription error")
                                                )
                                        );

                               /* Register for "notify" on Remote Power Characteristic */
                                mConnectionSubscription
                                        .add(mConnection.setupNotification(AUTH0RIZE_AND_REMOTE_POWER, NotificationSetupMode.COMPAT)
                                                .flatMap(observable -> observable)
                                                .subscribe(
                                                        this::onAuthorizeCharactersticChanged,
                                                        throwable -> LOGD(TAG, "Subscription error")
                                                )
                                        );

                                //listen for connection status
                                mConnectionSubscription.add(
                                        device.observeConnectionStateChanges()
                                                .subscribe(
                                                        state -> {
                                                            // Only a DISCONNECTED transition acts; disconnect()
                                                            // errors, such as when the state is already
                                                            // DISCONNECTED, are swallowed.
                                                            if (state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                                                                LOGD(TAG, "GATT connection disconnected");
                                                                disconnect()
                                                                        .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                                                                        .subscribe(
                                                                                aVoid -> {
                                                                                },
                                                                                throwable -> {
                                                                                });
                                                            }
                                                        },
                                                        throwable -> {
                                                        }));
                                // Set right after the notification subscriptions are made, not
                                // after they confirm, so FULLY_CONNECTED does not mean every
                                // notification is active yet.
                                setConnectionState(ConnectionState.FULLY_CONNECTED);
                                connectSubject.onNext(null);
                            }
                            ,
                            throwable -> {
                                // Reached when retries are exhausted before connecting, or when an
                                // established link later fails.
                                LOGW(TAG, "GATT connection failed");
                                // Drops all notification and state-listener subscriptions before
                                // the state is adjusted.
                                mConnectionSubscription.clear();
                                // Before full connection the state simply falls back to
                                // DISCONNECTED. After full connection it stays FULLY_CONNECTED, so
                                // the disconnect() below passes its state check and moves to
                                // DISCONNECTED through setConnectionState.
                                if (mConnectionState != ConnectionState.FULLY_CONNECTED)
                                    mConnectionState = ConnectionState.DISCONNECTED;
                                // After an earlier onNext, the caller sees this error later, on
                                // the same subject.
                                connectSubject.onError(throwable);
                                if (mConnectionState == ConnectionState.FULLY_CONNECTED)
                                    disconnect()
                                            .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                                            .subscribe(aVoid -> {
                                            }, throwable1 -> {
                                            });

                            }
                    ));

            return connectSubject;
        });
    }

    /**
     * update MTU change
     *
     * @param i new MTU size
     */
    private void onMtuChange(Integer i) {
        // Also used as the success callback for the MTU request, whose errors are ignored.
        LOGD(TAG, "MTU size changed: " + i);
    }

    @Override
    public Observable<Void> disconnect() {
        return Observable.defer(() -> {
            // Clearing happens before the state check, so subscriptions are released even when the
            // result is the not-connected error.
            mConnectionSubscription.clear();
            if (mConnectionState == ConnectionState.DISCONNECTED) {
                return Observable.error(new IllegalStateException("Connection is not connected"));
            }
            LOGD(TAG, "Disconnected from device");
            setConnectionState(ConnectionState.DISCONNECTED);
            // Emits one null and completes; callers in this class ignore both outcomes.
            return Observable.just(null);
        });
    }

    @Override
    public Observable<Void> sendData(byte[] data) {
        // A null array fails at call time, before any subscription.
        Preconditions.checkNotNull(data);
        return Observable.defer(() -> {
            try {
                // Turns a failed connection check into an error signal instead of a thrown
                // exception.
                checkConnection();
            } catch (Exception e) {
                return Observable.error(e);
            }

            // The characteristic lookup emits once and is paired with each frame from
            // wrapCPLData(data), so each frame becomes one write.
            return Observable
                    //get references to the use-able characteristics
                    .combineLatest(
                            mConnection.getCharacteristic(WRITE_CHARACTERISTIC),
                            Observable.from(wrapCPLData(data)),
                            Pair::new)
                    //write data on every CPL frame. only one frame written at a time
                    .flatMap(chrPacketPair -> {
                        // The write type is set without response on the looked-up characteristic
                        // before each frame's write.
                        chrPacketPair.first.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        return mConnection.writeCharacteristic(WRITE_CHARACTERISTIC, chrPacketPair.second);
                    })
                    .doOnNext(this::onDataSent)
                    .doOnError(throwable -> LOGW(TAG, String.format(
                            "Failed to send data. Address: %s Sent: %s",
                            mMac,
                            byteArrayToFancyHexString(data))
                    ))
                    .map(ignore -> null);
        });
    }

    @Override
    public ConnectionType getConnectionType() {
        return ConnectionType.BLE;
    }

    /**
     * Reads on the io scheduler and hands on exactly length bytes, in the order the reads complete.
     * Read errors are swallowed, so onDataReceived is simply not called.
     */
    private void readLongResponseData(int length) {
        LOGD(TAG, String.format(Locale.US, "Address: %s Read long response: %d", mMac, length));
        // This read is not added to mConnectionSubscription, so disconnect() does not cancel a
        // read already in flight.
        mConnection.readCharacteristic(LONG_RESPONSE_CHARACTERISTIC)
                .subscribeOn(CenturionSchedulerProvider.get().io())
                .subscribe(
                        bytes -> {
                            // Arrays.copyOf trims the read to length, or pads with zero bytes if
                            // the read returned fewer. For example, a length of 300 and a 512-byte
                            // read pass on the first 300 bytes.
                            byte[] longResponseData = Arrays.copyOf(bytes, length);
                            onDataReceived(longResponseData);
                        },
                        throwable -> {
                        }
                );
    }

    /**
     * Notifications on the authorize/power characteristic arrive here and are discarded.
     */
    @SuppressWarnings("UnusedParameters")
    private void onAuthorizeCharactersticChanged(byte data[]) {
    }

    private void onWriteCharacteristicNotification(byte[] data) {
        LOGD(TAG, String.format("Address: %s Write characteristic notified: %s", mMac, byteArrayToFancyHexString(data)));
        // Notification payloads are passed on unchanged as received data.
        onDataReceived(data);
    }

    private void onLongResponseCharacteristicNotification(byte[] data) {
        LOGD(TAG, String.format("Address: %s Long response characteristic notified: %s", mMac, byteArrayToFancyHexString(data)));
        // Only the first two bytes matter: they are passed as the low two bytes to bytesToInt with
        // the high two set to zero, so the notification must hold at least two bytes.
        int size = bytesToInt((byte) 0, (byte) 0, data[0], data[1]);
        readLongResponseData(size);
    }

    /**
     * Authorise the speaker by sending a raw byte array, appended with the FLAG_AUTHENTICATE byte. The response would come as a
     * packet via the onAuthorizeCharactersticChanged
     *
     * @param data Byte array that needs to be sent
     */
    @Override
    public Observable<Void> authorize(byte[] data) {
        Preconditions.checkNotNull(data);
        // Uses mConnection without checkConnection, so a connect path must already have stored a
        // link.
        return mConnection.getCharacteristic(AUTH0RIZE_AND_REMOTE_POWER).flatMap(bluetoothGattCharacteristic -> {

            // Builds payload plus flag. For example, a 4-byte payload gives a 5-byte write whose
            // last byte is FLAG_AUTHENTICATE.
            byte[] dataSet = new byte[data.length + 1];
            System.arraycopy(data, 0, dataSet, 0, data.length);
            dataSet[data.length] = FLAG_AUTHENTICATE;
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            LOGD(TAG, "authorize speaker");
            return mConnection.writeCharacteristic(bluetoothGattCharacteristic, dataSet);

        }).flatMap(readValue -> {

            // Reduces the write result to a single null item.
            return Observable.just(null);

        });
    }

    @Override
    public Observable<Void> powerOnSpeaker(byte[] data) {

        Preconditions.checkNotNull(data);
        // Same lookup-and-write shape as authorize, with a different trailing flag.
        return mConnection.getCharacteristic(AUTH0RIZE_AND_REMOTE_POWER).flatMap(bluetoothGattCharacteristic -> {

            byte[] dataSet = new byte[data.length + 1];
            System.arraycopy(data, 0, dataSet, 0, data.length);
            // The power-on flag takes the slot after the payload.
            dataSet[data.length] = FLAG_POWER_ON;
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            return mConnection.writeCharacteristic(bluetoothGattCharacteristic, dataSet);

        }).flatMap(readValue -> {
            // The written byte array is logged using its default toString.
            LOGD(TAG, "success writing power characterstic: " + readValue);
            return Observable.just(null);

        });

    }

    @Override
    public Observable<Void> powerOffSpeaker(byte[] data) {
        Preconditions.checkNotNull(data);
        return mConnection.getCharacteristic(AUTH0RIZE_AND_REMOTE_POWER).flatMap(bluetoothGattCharacteristic -> {
            LOGD(TAG, "uuid of power characterstic " + bluetoothGattCharacteristic.getUuid().toString());
            byte[] dataSet = new byte[data.length + 1];
            System.arraycopy(data, 0, dataSet, 0, data.length);
            // The power-off flag takes the slot after the payload; otherwise this matches
            // powerOnSpeaker.
            dataSet[data.length] = FLAG_POWER_OFF;
            bluetoothGattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            return mConnection.writeCharacteristic(bluetoothGattCharacteristic, dataSet);

        }).flatMap(readValue -> {
            LOGD(TAG, "success writing power characterstic: " + readValue);
            return Observable.just(null);

        });

    }

    /****
     * BLE connection with speaker turned off
     */
    public Observable<Void> connectInSpeakerOffMode() {
        // Runs eagerly with no defer and no DISCONNECTED check, so the connection attempt starts
        // when this method is called, not on subscription.
        mConnectionState = ConnectionState.CONNECTING;
        RxBleDevice device = BLERxClient.get().getBleDevice(mMac.toString());
        PublishSubject<Void> connectSubject = PublishSubject.create();
        // Unlike connect(), there is no retryWhen, so the first establishConnection failure goes
        // straight to the error handler.
        mConnectionSubscription.add(device.establishConnection(false)
                .flatMap(rxBleConnection -> {
                    LOGD(TAG, "connected");
                    mConnection = rxBleConnection;
                    // Success is signalled as soon as the link exists, before the notification
                    // below is set up. The state is never moved to FULLY_CONNECTED on this path.
                    connectSubject.onNext(null);
                    mConnectionSubscription
                            .add(mConnection.setupNotification(AUTH0RIZE_AND_REMOTE_POWER, NotificationSetupMode.COMPAT)
                                    .flatMap(observable -> observable)
                                    .subscribe(
                                            this::onAuthorizeCharactersticChanged,
                                            throwable -> LOGD(TAG, "Subscription error")));
                    //listen for connection status
                    mConnectionSubscription.add(
                            device.observeConnectionStateChanges()
                                    .subscribe(
                                            state -> {
                                                if (state == RxBleConnection.RxBleConnectionState.DISCONNECTED) {
                                                    LOGD(TAG, "GATT connection disconnected");
                                                    // The state is still CONNECTING here, so
                                                    // disconnect() passes its check and sets
                                                    // DISCONNECTED.
                                                    disconnect()
                                                            .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                                                            .subscribe(
                                                                    aVoid -> {
                                                                    },
                                                                    throwable -> {
                                                                    });
                                                }
                                            },
                                            throwable -> {
                                            }));

                    // Re-emits the connection only so the subscriber below can log success.
                    return Observable.just(mConnection);

                })
                .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                .subscribe(
                        s -> {
                            LOGD(TAG, "success connecting");
                        },
                        throwable -> {
                            // All subscriptions are released, including the state listener, and
                            // mConnectionState returns to 3.
                            mConnectionSubscription.clear();
                            // Assigned directly rather than through setConnectionState, unlike the
                            // disconnect path.
                            mConnectionState = ConnectionState.DISCONNECTED;
                            connectSubject.onError(throwable);
                            LOGE(TAG, "Connection fail", throwable);

                        }));
        // The same subject instance created above, which already has the connection attempt
        // running behind it.
        return connectSubject;


    }
}
