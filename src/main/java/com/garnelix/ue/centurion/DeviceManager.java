/*
 * Keeps the single connected speaker and drives connecting, authorizing, disconnecting and
 * deep-sleep tracking for it, using the factory and context stored by init. Connecting turns
 * discovery data into a connection and drops any different current device. It then connects,
 * authorizes BLE links, builds the Device and posts DeviceConnectedEvent. A subscription to the
 * connection's state stream feeds connectionStateChanged, which clears the device and posts
 * disconnect or deep-sleep events. The int connectionState, shared by these paths and
 * updateConnectionStatus, records the current phase.
 */
package com.garnelix.ue.centurion;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;
import static com.garnelix.ue.centurion.utils.LogUtils.makeLogTag;

import android.content.Context;

import com.garnelix.ue.centurion.ble.BLEConnection;
import com.garnelix.ue.centurion.connection.ConnectionFactory;
import com.garnelix.ue.centurion.connection.ConnectionState;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.device.DummyDevice;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.A2dpProfileDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDeepSleepEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.CenturionUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;
import rx.subscriptions.CompositeSubscription;

public class DeviceManager{
    private static final String TAG = makeLogTag(DeviceManager.class);

    private Device mConnectedDevice;
    private CompositeSubscription mConnectedDeviceSubscriptions;
    private IDeviceFactory mDeviceFactory;
    private boolean mIsInited = false;
    /**
     * volatile is needed by the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile DeviceManager mInstance = null;
    private DisconnectionInstructions disconnectionInstructions;
    private ConnectionType mDeepSleepConnectedDeviceConnectionType;
    private String mDeepSleepConnectedDeviceAddress;
    private IConnection mConnection;

    protected DeviceManager() {

    }

    /**
     * The unlocked check skips the lock once the instance exists; the second check inside the lock
     * stops two threads that both saw null from creating two managers.
     */
    public static DeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * Only the first call takes effect: a second call logs a warning and keeps the first factory
     * and context. Both arguments must be non-null.
     */
    public synchronized void init(Context context, final IDeviceFactory deviceFactory) {
        checkNotNull(context);
        checkNotNull(deviceFactory);

        if (isReady()) {
            LOGW(TAG, "Can't start initialised, because it is already initialised");
            return;
        }

        LOGD(TAG, "Begin initialisation");

        mDeviceFactory = deviceFactory;
        mIsInited = true;
        this.context = context;

        LOGD(TAG, "DeviceManager initialisation finished");
    }

    private Observable<Device> connectToDevice(IConnection connection){
        return establishDeviceConnection(checkNotNull(connection));
    }

    /**
     * The instructions are kept so the DeviceDisconnectedEvent posted when the link reports
     * DISCONNECTED can carry them. The returned stream emits the device once the connection's
     * disconnect completes.
     */
    public Observable<Device> disconnectDevice(Device device, DisconnectionInstructions disconnectionInstructions) {
        this.disconnectionInstructions = disconnectionInstructions;
        return disconnectFromDevice(device);
    }

    /**
     * Disconnects without waiting; both the result and any error are ignored.
     */
    private void processDeviceDisconnection(final IConnection connection) {
        connection.disconnect()
                .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                .subscribe((aVoid) -> {
                    // Do nothing
                }, throwable -> {
                    // Do nothing
                });
    }

    private Observable<Device> disconnectFromDevice(final Device device) {
        return Observable.defer(() -> {
            // The disconnect starts as soon as the deferred stream is subscribed. The
            // ReplaySubject still hands its result or error to that subscriber, and defer gives
            // each subscription its own disconnect.
            ReplaySubject<Device> result = ReplaySubject.create();

            device.getConnection().disconnect()
                    .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers())
                    .flatMap(aVoid -> Observable.just(device))
                    .subscribe(result);

            return result;
        });
    }

    private Context context;
    /**
     * These phase values are stored in connectionState; CONNECTED_IN_DEEPSLEEP is also compared
     * with the raw state ints from the connection's state stream.
     */
    private static final int CONNECTED_IN_DEEPSLEEP = 4;
    private static final int RECONNECT_IN_WAKEUP = 5;
    private static final int CONNECTION_FETCH_DATA = 3;
    private static final int CONNECTION_DEEP_SLEEP_RUNE_COMMAND = 6;
    private static final int CONNECTION_INITIATED = 0;
    private static final int CONNECTION_SUCCESSFUL = 1;

    /**
     * -1 means no connect has been attempted; it becomes CONNECTION_INITIATED when establishing
     * starts.
     */
    private int connectionState = -1;

    private Observable<Device> establishDeviceConnection(final IConnection connection){
        return Observable.defer(() -> {
            Observable<Device> disconnect;
            // A current device with the same type and address is returned without reconnecting. A
            // different device is disconnected first, with its errors swallowed so the new connect
            // still runs.
            if(mConnectedDevice != null){
                if(mConnectedDevice.getConnection().getConnectionType() == connection.getConnectionType() &&
                        mConnectedDevice.getAddress().equals(connection.getAddress())){
                    LOGW(TAG, "Device is already connected?");
                    return Observable.just(mConnectedDevice);
                }
                else{
                    LOGD(TAG, "Device is connected. Dropping old device");

                    disconnect = mConnectedDevice.disconnect()
                            .onErrorResumeNext(throwable -> Observable.just(null));
                }
            }
            else {
                disconnect = Observable.just(null);
            }
            connectionState = CONNECTION_INITIATED;

            // connect runs only after the old device's disconnect emits, and its item is
            // discarded.
            return disconnect.flatMap(new Func1<Device, Observable<?>>() {
                        @Override
                        public Observable<?> call(Device device) {
                            return connection.connect();
                        }
            }).doOnSubscribe(() -> LOGD(TAG, String.format("Connect new device. Type: %s Address: %s", connection.getConnectionType(), connection.getAddress())))
                    .flatMap(o -> {
                        // The link is remembered before authorization, so cancelPairing can
                        // disconnect it while authorization or device building is still pending.
                        mConnection = connection;
                        if(!CenturionEventBus.get().isRegistered(this)) {
                            CenturionEventBus.get().register(this);
                        }
                        connectionState = CONNECTION_SUCCESSFUL;
                        // A single null item stands for no authorization, so the next flatMap
                        // still runs for non-BLE links.
                        Observable<Void> authorizationObservable = Observable.just(null);

                        if(connection.getConnectionType() == ConnectionType.BLE) {
                            //Authorize request for BLE connections
                            authorizationObservable = connection.authorize(CenturionUtils.getPhoneSecureId(context));
                        }

                        return authorizationObservable;

                    }).flatMap(aVoid -> mDeviceFactory.buildDevice(connection))
                    .doOnNext(newDevice -> {
                        LOGD(TAG, "Device successfully connected. Features: " + newDevice.getFeatureMapper());

                        // Replacing the subscriptions ends any previous device's state listener,
                        // so only the new connection drives connectionStateChanged.
                        mConnectedDevice = newDevice;
                        if (mConnectedDeviceSubscriptions != null) {
                            mConnectedDeviceSubscriptions.unsubscribe();
                        }
                        mConnectedDeviceSubscriptions = new CompositeSubscription();
                        // State changes are delivered on the connection scheduler, so
                        // connectionStateChanged runs there; errors from the stream are ignored.
                        mConnectedDeviceSubscriptions.add(connection.observeConnectionStateChanges()
                                .subscribeOn(CenturionSchedulerProvider.get().io())
                                .observeOn(CenturionSchedulerProvider.get().connection())
                                .subscribe(connectionState -> connectionStateChanged(connection, connectionState),
                                        throwable -> {
                                            // Do nothing
                                        })
                        );
                        CenturionEventBus.get().post(new DeviceConnectedEvent(mConnectedDevice));

                    })
                    .doOnError(throwable -> {
                        // If the link came up but a later step failed, the link is forgotten and
                        // torn down.
                        if (connection.isConnected()) {
                            mConnection = null;
                            processDeviceDisconnection(connection);
                        }
                        LOGW(TAG, "Device failed to connect", throwable);
                    })
                    .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers());
        }).compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers());
    }

    private void connectionStateChanged(IConnection connection, int state) {
        LOGD(TAG, String.format(Locale.US, "Connection %s(%s) connection state change %s(%d)", connection.getAddress(), connection.getConnectionType(), ConnectionState.getName(state), state));
        String address = null;
        ConnectionType connectionType = null;

        if(state == ConnectionState.DISCONNECTED) {
            // After deep sleep, the event reports the address and type that the deep-sleep branch
            // below saved.
            if (connectionState == CONNECTED_IN_DEEPSLEEP) {
                address = mDeepSleepConnectedDeviceAddress;
                connectionType = mDeepSleepConnectedDeviceConnectionType;
            } else if (mConnectedDevice != null && mConnectedDevice.getConnection() == connection) {
                if(CenturionEventBus.get().isRegistered(this)) {
                    CenturionEventBus.get().unregister(this);
                }
                address = mConnectedDevice.getAddress();
                connectionType = mConnectedDevice.getConnection().getConnectionType();
            }

            // Whichever branch ran, the device is cleared and the phase falls back to fetching
            // data.
            connectionState = CONNECTION_FETCH_DATA;
            mConnectedDevice = null;
            mConnectedDeviceSubscriptions.unsubscribe();
            mConnectedDeviceSubscriptions = null;

            DeviceDisconnectedEvent event = createDisConnectedEvent(address, connectionType);
            CenturionEventBus.get().post(event);
        } else if(state == CONNECTED_IN_DEEPSLEEP){
            connectionState = CONNECTED_IN_DEEPSLEEP;
            mDeepSleepConnectedDeviceAddress = mConnectedDevice.getAddress();
            mDeepSleepConnectedDeviceConnectionType = mConnectedDevice.getConnection().getConnectionType();
            mConnectedDevice = null;
            CenturionEventBus.get().post(new DeviceDeepSleepEvent(mDeepSleepConnectedDeviceAddress, mDeepSleepConnectedDeviceConnectionType));
        }

        if (state == ConnectionState.DISCONNECTED)
            mConnection = null;
    }

    /**
     * Attaches the pending instructions to a single event, then clears them so the next disconnect
     * carries null.
     */
    private DeviceDisconnectedEvent createDisConnectedEvent(String address, ConnectionType connectionType) {
        DeviceDisconnectedEvent event = new DeviceDisconnectedEvent(address, connectionType, disconnectionInstructions);
        disconnectionInstructions = null;
        return event;
    }

    public boolean isReady(){
        return mIsInited;
    }

    /**
     * Sets a DummyDevice as the current device without a connection, state listener or event.
     */
    public void debugAddDummyDevice(DummyDevice device) {
        mConnectedDevice = device;
    }

    public Observable<Device> connectToDevice(IDiscoveryInfo discoveryInfo) {
        LOGD(TAG, "connecting to device: " + discoveryInfo.getConnectionType() + " address: " + discoveryInfo.getAddress());
        return connectToDevice(ConnectionFactory.getConnection(discoveryInfo));
    }

    public Observable<Device> connectToDevice(ConnectionType connectionType, String mDeviceAddress) {
        return connectToDevice(ConnectionFactory.getConnection(new DiscoveryInfo(connectionType, mDeviceAddress, System.currentTimeMillis(), true, 1)));
    }


    public Device getConnectedDevice() {
        return mConnectedDevice;
    }

    /**
     * Only runs while this manager is registered, which happens after a connect. Only an SPP
     * device whose address matches the event, ignoring case, is disconnected, without
     * instructions; the result and errors are ignored.
     */
    @Subscribe
    public void onA2DPDisconnected(A2dpProfileDisconnectedEvent event){
        LOGD(TAG, "received a2dp disconnected event for device: " + event.address);

        if(mConnectedDevice != null &&
            mConnectedDevice.getConnection().getConnectionType() == ConnectionType.SPP &&
                mConnectedDevice.getAddress().equalsIgnoreCase(event.address)){
            Device device = mConnectedDevice;
            if (device != null)
                disconnectDevice(device, null)
                    .subscribeOn(CenturionSchedulerProvider.get().connection())
                    .subscribe(
                        device1 -> {
                            // Do nothing
                        }, throwable -> {
                            // Do nothing
                        });
        }
    }

    /**
     * Disconnects whatever link is held, even one still authorizing or in deep sleep; with no link
     * it emits a single null.
     */
    public Observable<Void> cancelPairing() {
        if(mConnection != null)
            return mConnection.disconnect()
                    .compose(CenturionSchedulerProvider.get().applyConnectivityTaskSchedulers());
        return Observable.just(null);
    }

    /**
     * Returns at once if a link is already up. Otherwise it opens a BLE link in speaker-off mode,
     * sets the phase to deep sleep and posts DeviceDeepSleepEvent. No Device is built, so
     * mConnectedDevice is left as it was.
     */
    public Observable<Void> connectToSpeakerInPowerOffMode(final String address, int version) {
        if(mConnection != null && mConnection.isConnected())
            return Observable.just(null);

        final BLEConnection connection = (BLEConnection) ConnectionFactory.getConnection(new DiscoveryInfo(ConnectionType.BLE, address, System.currentTimeMillis(), false, version));
        return connection.connectInSpeakerOffMode()
                .flatMap(aVoid -> {
                    mConnection = connection;
                    connectionState = CONNECTED_IN_DEEPSLEEP;
                    LOGD(TAG, "connected to speaker in deep sleep mode");
                    CenturionEventBus.get().post(new DeviceDeepSleepEvent(address, ConnectionType.BLE));
                    return Observable.just(null);
                });

    }

    public IConnection getConnection() {
        return mConnection;
    }

    /***
     * During Spp connection number of events are triggered and while SPP connection is new and old device power states are not updated in bus.
     * we are checking the update in discoverylist and update the power states.
     * @param device new discovery data of speaker
     * @param address currently selected address
     * @return the updated connection state
     */
    public int updateConnectionStatus(IDiscoveryInfo device, String address) {
        int oldState = connectionState;
        // With a device connected, a different selected address means fetching data. For the same
        // address with remote power-on support, the discovery power flag decides the phase, and a
        // powered-off speaker also runs the deep-sleep transition, which clears the device. The
        // same address without that support stays successful.
        if (mConnectedDevice != null) {
            connectionState = CONNECTION_SUCCESSFUL;
            if (!address.equalsIgnoreCase(mConnectedDevice.getAddress())) {
                connectionState = CONNECTION_FETCH_DATA;
            } else {
                //also check for remote power on support
                if (CenturionUtils.isRemotePowerOnSupported(device) && device.getAddress().equalsIgnoreCase(mConnectedDevice.getAddress())) {
                    if (device.isPowerOn()) {
                        connectionState = CONNECTION_SUCCESSFUL;
                    } else {
                        connectionState = CONNECTED_IN_DEEPSLEEP;
                        connectionStateChanged(mConnection, CONNECTED_IN_DEEPSLEEP);
                    }
                    LOGD(TAG, "update connection state selected address: " + address + " old state: "
                            + oldState + " new state: " + connectionState + " isConnected: "
                            + (mConnection != null) + " is speaker powered: " + device.isPowerOn());
                }
            }

        } else {
            // Example without a device: the selected speaker supports remote power-on, the phase
            // is CONNECTED_IN_DEEPSLEEP, a link is held and discovery reports power on, giving
            // CONNECTION_DEEP_SLEEP_RUNE_COMMAND. Powered on with no link gives fetch data, and a
            // link held while powered off gives deep sleep. Any other case gives
            // reconnect-on-wakeup, unless the wake-up command phase is already set, which is then
            // kept.
            if (null != device && address.equalsIgnoreCase(device.getAddress())
                    && CenturionUtils.isRemotePowerOnSupported(device)) {
                if (connectionState == CONNECTED_IN_DEEPSLEEP
                        && device.isPowerOn() && mConnection != null) {
                    LOGD(TAG, "speaker waken up from deep sleep");
                    connectionState = CONNECTION_DEEP_SLEEP_RUNE_COMMAND;
                } else if (device.isPowerOn() && mConnection == null) {
                    connectionState = CONNECTION_FETCH_DATA;
                } else if (mConnection != null && !device.isPowerOn()) {
                    connectionState = CONNECTED_IN_DEEPSLEEP;
                } else if(connectionState != CONNECTION_DEEP_SLEEP_RUNE_COMMAND) {
                    connectionState = RECONNECT_IN_WAKEUP;
                }
                LOGD(TAG, "update connection state selected address: " + address + " old state: "
                        + oldState + " new state: " + connectionState + " isConnected: "
                        + (mConnection != null) + " is speaker powered: " + device.isPowerOn());
            }
            else
                connectionState = CONNECTION_FETCH_DATA;

        }
        return connectionState;
    }

    /**
     * True while the phase is deep sleep, whether set by a power-off-mode connect, the state
     * stream or updateConnectionStatus.
     */
    public boolean isConnectedInOffMode() {
        return connectionState == CONNECTED_IN_DEEPSLEEP;
    }
}
