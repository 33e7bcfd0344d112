/*
 * Keeps one process-wide receiver device connection and reports its lifecycle on
 * CenturionEventBus. connectToReceiver builds a BLE IConnection that uses the shared reconnection
 * params and passes it to establishDeviceConnection. That method drops any different current
 * device, connects, authorizes BLE links with the phone's secure id, builds a Device through the
 * factory given to init, stores it and watches its connection state. connectionStateChanged clears
 * the stored device and posts a ReceiverDisconnectedEvent when that same connection reports
 * DISCONNECTED. init must run before a connect is subscribed, because the chain reads the context
 * and factory that init stores.
 */
package com.garnelix.ue.centurion.grouping;

import android.content.Context;

import com.garnelix.ue.centurion.IDeviceFactory;
import com.garnelix.ue.centurion.connection.ConnectionFactory;
import com.garnelix.ue.centurion.connection.ConnectionParams;
import com.garnelix.ue.centurion.connection.ConnectionState;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.ReceiverConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverDisconnectedEvent;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.LogUtils;

import java.util.Locale;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;

public class ReceiverManager {

    private static final String TAG = LogUtils.makeLogTag(ReceiverManager.class);
    // region Members
    private static volatile ReceiverManager mInstance = null;
    /**
     * Set by init; used only to read the phone secure id when a BLE connection is authorized.
     */
    private Context context;

    // connection params that used to connect with receiver / speaker device
    private ConnectionParams bleConnectionParams = new ConnectionParams();

    // active receiver device
    private Device mConnectedDevice;
    /**
     * Set by init; buildDevice is called on it after every successful connect, so a connect
     * subscribed before init fails at that step with a null reference.
     */
    private IDeviceFactory mDeviceFactory;
    /**
     * Holds the state-change subscription for the stored device's connection; it is replaced on
     * each new connect and set to null together with mConnectedDevice on disconnect.
     */
    private CompositeSubscription mConnectedDeviceSubscriptions;
    // endregion

    // region Creation
    public static ReceiverManager getInstance() {
        // Double-checked locking: the volatile field lets callers skip the lock once the instance
        // exists, and the inner check stops two threads from both creating one.
        if (mInstance == null) {
            synchronized (ReceiverManager.class) {
                if (mInstance == null) {
                    mInstance = new ReceiverManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Creates the instance of {@link ReceiverManager}
     */
    private ReceiverManager() {
        // The same params object is handed to every connection made by connectToReceiver, so these
        // values (3000 ms delay, 2 tries) apply to all of them.
        bleConnectionParams.setReconnectionDelay(3000L);
        bleConnectionParams.setReconnectionTryCount(2);
    }

    /**
     * Synchronously initializes ReceiverManager instance.
     *
     * @param context       the application context instance
     * @param deviceFactory the factory used to build connected devices
     */
    public synchronized void init(Context context, IDeviceFactory deviceFactory) {
        // checkNotNull throws NullPointerException here, before either field is changed.
        checkNotNull(context);
        checkNotNull(deviceFactory);

        mDeviceFactory = deviceFactory;
        this.context = context;
    }
    // endregion

    /**
     * Connects through the given {@link IConnection} and builds a {@link Device} instance.
     *
     * @param connection interface for the connection that must be established.
     * @return the {@link Observable} that emits {@link Device} instance on connect.
     */
    private Observable<Device> connectToDevice(IConnection connection) {
        // Fails at call time on a null connection, rather than when the returned Observable is
        // subscribed.
        return establishDeviceConnection(checkNotNull(connection));
    }

    /**
     * Emits the device after its connection's disconnect emits; mConnectedDevice is not cleared
     * here but later, when the connection reports DISCONNECTED to connectionStateChanged.
     */
    public Observable<Device> disconnectDevice(Device device) {
        return disconnectFromDevice(device);
    }

    /**
     * Fire-and-forget disconnect used after a failed connect; both the result and any error are
     * discarded.
     */
    private void processDeviceDisconnection(IConnection connection) {
        connection
                .disconnect()
                .compose(CenturionSchedulerProvider.get().<Void>applyConnectivityTaskSchedulers())
                .subscribe(
                        (Void r) -> {
                            // do nothing
                        },
                        (Throwable t) -> {
                            // do nothing either
                        });
    }

    private Observable<Device> disconnectFromDevice(Device device) {
        // defer starts a fresh disconnect for each subscription instead of at call time.
        return Observable.defer(() -> {
            // replays, so a disconnect that ends before the subscriber arrives is not lost
            final ReplaySubject<Device> subject = ReplaySubject.create();

            // Each item from disconnect is mapped to the device; if disconnect completes without
            // emitting, the returned stream completes empty.
            device.getConnection()
                    .disconnect()
                    .compose(CenturionSchedulerProvider.get().<Void>applyConnectivityTaskSchedulers())
                    .flatMap(new Func1<Void, Observable<Device>>() {
                        @Override
                        public Observable<Device> call(Void aVoid) {
                            return Observable.just(device);
                        }
                    }).subscribe(subject);
            return subject;
        });
    }

    /**
     * The returned Observable does nothing until it is subscribed, and the checks on
     * mConnectedDevice run at subscription time, not at call time.
     */
    private Observable<Device> establishDeviceConnection(final IConnection connection) {
        return Observable
                .defer(() -> {
                    Observable<?> dropOldDevice;
                    if (mConnectedDevice != null) {
                        // Same connection type and address counts as the same device: the stored
                        // Device is re-emitted with no new connect, authorize or events.
                        if (mConnectedDevice.getConnection().getConnectionType() == connection.getConnectionType()
                                && mConnectedDevice.getAddress().equals(connection.getAddress())) {
                            LOGW(TAG, "Device is already connected?");
                            return Observable.just(mConnectedDevice);
                        } else {
                            LOGD(TAG, "Device is connected. Dropping old device");

                            // An error from dropping the old device is turned into an item, so the
                            // new connect still runs.
                            dropOldDevice = mConnectedDevice
                                    .disconnect()
                                    .onErrorResumeNext(Observable.just(null));
                        }
                    } else {
                        // A single null item makes the following flatMap call connect exactly
                        // once.
                        dropOldDevice = Observable.just(null);
                    }

                    return dropOldDevice
                            .flatMap(new Func1<Object, Observable<Void>>() {
                                @Override
                                public Observable<Void> call(Object device) {
                                    return connection.connect();
                                }
                            })
                            .doOnSubscribe(() -> LOGD(TAG,
                                    String.format("Connect new device. Type: %s Address: %s",
                                            connection.getConnectionType(), connection.getAddress())))
                            .flatMap((Void r) -> {
                                // Only BLE connections are authorized; any other type passes a
                                // null item on, and the next step ignores that value anyway.
                                if (connection.getConnectionType() == ConnectionType.BLE) {
                                    // If a BLE connection is being used, authorize the phone device.
                                    return connection.authorize(
                                            CenturionUtils.getPhoneSecureId(context));
                                } else {
                                    return Observable.just(null);
                                }
                            })
                            .flatMap(bytes -> mDeviceFactory.buildDevice(connection))
                            .doOnNext((Device connectedDeviceParam) -> {
                                // The device is stored before the state subscription is made, so
                                // the identity check in connectionStateChanged matches this
                                // connection.
                                LOGD(TAG, "Device successfully connected. Features: " +
                                        connectedDeviceParam.getFeatureMapper());

                                /** As soon as the connection is made,
                                 *  store the device object to be used when needed
                                 */
                                mConnectedDevice = connectedDeviceParam;
                                // Ending the previous device's subscription stops its later
                                // DISCONNECTED reports from reaching connectionStateChanged.
                                if (mConnectedDeviceSubscriptions != null) {
                                    mConnectedDeviceSubscriptions.unsubscribe();
                                }
                                mConnectedDeviceSubscriptions = new CompositeSubscription();
                                // State changes are observed on the connection scheduler; errors
                                // from the state stream are dropped.
                                mConnectedDeviceSubscriptions.add(connection
                                        .observeConnectionStateChanges()
                                        .subscribeOn(CenturionSchedulerProvider.get().io())
                                        .observeOn(CenturionSchedulerProvider.get().connection())
                                        .subscribe(
                                                (Integer state) -> connectionStateChanged(connection, state),
                                                (Throwable t) -> {
                                                })
                                );
                                // Posted only after the device and its state subscription are in
                                // place.
                                CenturionEventBus.get().post(new ReceiverConnectedEvent(mConnectedDevice));
                            })
                            .doOnError((Throwable throwable) -> {
                                // If the link came up but a later step failed (authorize or device
                                // build), it is torn down in the background; the error still
                                // reaches the subscriber.
                                if (connection.isConnected()) {
                                    processDeviceDisconnection(connection);
                                }
                                LOGW(TAG, "Device failed to connect", throwable);
                            })
                            .compose(CenturionSchedulerProvider.get().<Device>applyConnectivityTaskSchedulers());
                })
                .compose(CenturionSchedulerProvider.get().<Device>applyConnectivityTaskSchedulers());
    }

    /**
     * Only DISCONNECTED is acted on; every other state is just logged.
     */
    private void connectionStateChanged(IConnection connection, int connectionState) {
        LOGD(TAG, String.format(Locale.US, "Receiver Connection %s(%s) connection state change %s(%d)",
                connection.getAddress(), connection.getConnectionType(), ConnectionState.getName(connectionState), connectionState));

        if (connectionState == ConnectionState.DISCONNECTED) {
            String address = null;
            ConnectionType type = null;
            // Only a report from the current device's connection clears it and posts the event.
            if (mConnectedDevice == null || mConnectedDevice.getConnection() != connection) {
                return;
            }
            // Address and type are captured before the field is cleared, because the event needs
            // them.
            address = mConnectedDevice.getAddress();
            type = mConnectedDevice.getConnection().getConnectionType();
            mConnectedDevice = null;
            // Non-null here, because it is set and cleared together with mConnectedDevice.
            mConnectedDeviceSubscriptions.unsubscribe();
            mConnectedDeviceSubscriptions = null;

            // For example, a BLE device at some address posts an event with that address,
            // ConnectionType.BLE and null.
            ReceiverDisconnectedEvent event = createDisConnectedEvent(address, type);
            CenturionEventBus.get().post(event);
        }
    }

    private ReceiverDisconnectedEvent createDisConnectedEvent(String address, ConnectionType type) {
        // The third constructor argument is always null here.
        return new ReceiverDisconnectedEvent(address, type, null);
    }

    public Observable<Device> connectToReceiver(String mac) {
        // Builds a BLE connection for the given MAC from a fresh DiscoveryInfo stamped with the
        // current time.
        IConnection connection = ConnectionFactory.getConnection(
                new DiscoveryInfo(ConnectionType.BLE, mac, System.currentTimeMillis(), true,
                        3));
        connection.setConnectionParams(bleConnectionParams);
        return connectToDevice(connection);
    }

    public Device getConnectedDevice() {
        // Null before any connect and after the current connection reports DISCONNECTED.
        return mConnectedDevice;
    }
}
