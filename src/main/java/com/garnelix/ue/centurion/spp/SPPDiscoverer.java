/*
 * Process-wide singleton that reports Bluetooth classic devices connected over A2DP whose
 * addresses match a fixed set of address patterns, posting them as DeviceFoundEvent on
 * CenturionEventBus. init must run first: it starts a handler thread, stores the application
 * context, binds the A2DP profile proxy when Bluetooth is on and registers a receiver for adapter
 * and A2DP connection changes, delivered on that thread. Between beginDeviceSearch and
 * stopDeviceSearch, a newly connected matching device is posted. One device from getPairedDevices
 * is also posted when the search begins or when the proxy arrives mid-search. A matching device's
 * disconnection posts A2dpProfileDisconnectedEvent whether or not a search is running. The query
 * methods read the proxy's connected-device list and fall back to empty, false, null, zero or a
 * default name while the proxy is missing or permissions are not granted.
 */
package com.garnelix.ue.centurion.spp;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoverer;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.A2dpProfileDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGWTF;
import static com.garnelix.ue.centurion.utils.LogUtils.makeLogTag;

public class SPPDiscoverer implements IDiscoverer {
    private static final String TAG = makeLogTag(SPPDiscoverer.class);
    private HandlerThread mSppHandlerThread;
    private Handler mSppEventHandler;

    /**
     * Each pattern fixes three octets followed by any three two-character groups; they are applied
     * with matches(), so the whole address must fit, e.g. "00:02:5B:12:34:56" fits the first one
     * while a longer string does not.
     */
    private static final String LOGITECH_MAC_ADDRESS_FILTER_1 = "00:02:5B(:.{2}){3}";
    private static final String LOGITECH_MAC_ADDRESS_FILTER_2 = "88:C6:26(:.{2}){3}";
    private static final String LOGITECH_MAC_ADDRESS_FILTER_3 = "00:0D:44(:.{2}){3}";
    private static final String LOGITECH_MAC_ADDRESS_FILTER_4 = "C0:28:8D(:.{2}){3}";
    private static final String LOGITECH_MAC_ADDRESS_FILTER_5 = "EC:81:93(:.{2}){3}";

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothProfile mBluetoothProfile;
    private Context mContext;
    private BluetoothDevice lastConnectedDevice;

    /**
     * Compiled once; order does not matter because any single match is enough.
     */
    private static final List<Pattern> mFilterCollection = new ArrayList<>();
    static {
        mFilterCollection.add(Pattern.compile(LOGITECH_MAC_ADDRESS_FILTER_1));
        mFilterCollection.add(Pattern.compile(LOGITECH_MAC_ADDRESS_FILTER_2));
        mFilterCollection.add(Pattern.compile(LOGITECH_MAC_ADDRESS_FILTER_3));
        mFilterCollection.add(Pattern.compile(LOGITECH_MAC_ADDRESS_FILTER_4));
        mFilterCollection.add(Pattern.compile(LOGITECH_MAC_ADDRESS_FILTER_5));
    }

    /**
     * Written only inside synchronized blocks but read from the receiver and profile callbacks
     * without the lock.
     */
    private boolean mIsSearching;

    private static volatile SPPDiscoverer mInstance = null;

    /**
     * Double-checked locking: the volatile field makes the instance built inside the lock visible
     * to threads that skip it.
     */
    public static SPPDiscoverer getInstance() {
        if (mInstance == null) {
            synchronized (SPPDiscoverer.class) {
                if (mInstance == null) {
                    mInstance = new SPPDiscoverer();
                }
            }
        }
        return mInstance;
    }

    private SPPDiscoverer() {
    }

    /**
     * Synchronized so concurrent calls cannot both pass the isReady check. When no adapter exists,
     * mContext is still set, so isReady becomes true and later init calls return early, yet no
     * receiver is registered and the profile stays null, leaving every query at its empty result.
     */
    public synchronized void init(Context context) {
        checkNotNull(context);

        if (isReady()) {
            LOGW(TAG, "Discovery manager has already been initialised");
            return;
        }
        LOGD(TAG, "Begin discovery manager initialisation");

        mSppHandlerThread = new HandlerThread("SPP event handler");
        mSppHandlerThread.start();
        mSppEventHandler = new Handler(mSppHandlerThread.getLooper());

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // mContext is also what hasPermissions checks, so hasPermissions and every query depending
        // on it require init first.
        mContext = context.getApplicationContext();

        if (mBluetoothAdapter == null) return;

        // With Bluetooth off, the proxy is bound later when the STATE_ON broadcast arrives.
        if (mBluetoothAdapter.isEnabled()) {
            connectToBluetoothProfile();
        }
        registerReceiver();
    }

    private void connectToBluetoothProfile() {
        // getProfileProxy is asynchronous: mBluetoothProfile stays null, and queries return empty
        // results, until onServiceConnected fires.
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceDisconnected(int profile) {
                LOGD(TAG, "A2DP Service Disconnected");
            }

            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LOGD(TAG, "A2DP Service Connected");
                mBluetoothProfile = proxy;
                // A search begun before the proxy arrived found nothing, so it catches up here
                // once the profile is available.
                if (isSearching() && hasPermissions()) {
                    processConnectedDevices();
                }
            }
        }, BluetoothProfile.A2DP);
    }

    /**
     * Check Android >= 12 on needed permission "BLUETOOTH_SCAN" and "BLUETOOTH_CONNECT"
     */
    public final boolean hasPermissions() {
        // On older releases these runtime permissions do not apply, so the check passes
        // unconditionally.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_SCAN)
                    == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.BLUETOOTH_CONNECT)
                    == PackageManager.PERMISSION_GRANTED;
        } else return true;
    }

    private void disconnectFromBluetoothProfile() {
        // Until the next STATE_ON rebinds the profile, every query falls back to its empty result.
        mBluetoothProfile = null;
    }

    private synchronized void processDeviceConnection(MAC newDeviceMac, String btDeviceName) {
        LOGD(TAG, "New device found. Mac: " + newDeviceMac);
        // The discovery timestamp is the current wall-clock time in milliseconds.
        CenturionEventBus.get().post(new DeviceFoundEvent(
                new GenericDiscoveryInfo(ConnectionType.SPP,
                        newDeviceMac.getAddress(),
                        0,
                        0,
                        btDeviceName,
                        System.currentTimeMillis(),
                        true,
                        1)));
    }

    public boolean isReady() {
        // Readiness depends only on init having stored a context, not on an adapter or profile
        // being present.
        return mContext != null;
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Passing mSppEventHandler makes onReceive run on the SPP handler thread instead of the
        // main thread.
        mContext.registerReceiver(mBroadcastReceiver, filter, null, mSppEventHandler);
    }

    private void unregisterReceiver() {
        mContext.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // Intermediate states such as turning on or off fall through both branches and are
                // ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {

                    // bluetooth is on go and try detect the connected devices
                    LOGD(TAG, "Broadcast receive. Bluetooth is ON");
                    if (mBluetoothAdapter.isEnabled()) {
                        connectToBluetoothProfile();
                    } else {
                        LOGWTF(TAG, "Adapter is not ON on BT on event! WTF!");
                    }
                } else if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                        == BluetoothAdapter.STATE_OFF) {
                    LOGD(TAG, "Broadcast receive. Bluetooth is OFF");
                    if (!mBluetoothAdapter.isEnabled()) {
                        disconnectFromBluetoothProfile();
                    } else {
                        LOGWTF(TAG, "Adapter is not OFF on BT off event! WTF!");
                    }

                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice btDevice =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (btDevice == null) {
                    LOGW(TAG, "Weird state change event without device instance");
                    return;
                }
                MAC deviceMac = new MAC(btDevice.getAddress());
                // Events for non-matching addresses are dropped entirely, disconnections included.
                if(!isBTAddressValid(deviceMac.toString())){
                    LOGD(TAG, "Non UE device event(" + deviceMac + "). Ignore it.");
                    return;
                }
                int state =
                        intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                int prevState =
                        intent.getIntExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE,  0);
                // A disconnection forgets the remembered device and always notifies, regardless of
                // search mode.
                if(state == BluetoothProfile.STATE_DISCONNECTED){
                    lastConnectedDevice = null;

                    LOGD(TAG, "Bluetooth device: " + deviceMac + ". Disconnected sending notification");
                    CenturionEventBus.get().post(new A2dpProfileDisconnectedEvent(deviceMac.getAddress()));
                }
                else if(state == BluetoothProfile.STATE_CONNECTED) {
                    // Remembered so the next getPairedDevices call prefers it; it is posted only
                    // while searching with permissions granted, otherwise just recorded.
                    lastConnectedDevice = btDevice;

                    if (mIsSearching && hasPermissions()) {
                        LOGD(TAG, "Bluetooth device: " + deviceMac + ". Connected");
                        processDeviceConnection(deviceMac, btDevice.getName());
                    } else {
                        LOGD(TAG, "Bluetooth device: " + deviceMac + ". Should be Connected. "
                                + "Is in search mode: " + mIsSearching);
                    }

                }
            }

        }
    };

    /**
     * Returns null when no matching device is connected, the proxy is missing, or the address is
     * empty.
     */
    public MAC getConnectedDeviceMAC() {
        MAC mac = null;
        BluetoothDevice btDevice = getClassicConnectedDevice();
        if (btDevice != null && !TextUtils.isEmpty(btDevice.getAddress())) {
            mac = new MAC(btDevice.getAddress());
        }
        return mac;
    }

    /**
     * With exactly one connected device it is returned only if it matches a filter; otherwise the
     * first matching device in list order wins, e.g. for a list whose second entry is
     * "00:02:5B:12:34:56" and whose first matches nothing, the second is returned. An empty list
     * leaves the result null.
     */
    private BluetoothDevice getClassicConnectedDevice() {
        BluetoothDevice btDevice = null;
        if (mBluetoothProfile != null && hasPermissions()) {
            List<BluetoothDevice> connectedDevices = mBluetoothProfile.getConnectedDevices();
            if (connectedDevices != null) {
                int sz = connectedDevices.size();
                if (sz == 1) {
                    btDevice = connectedDevices.get(0);
                    if (!isBTAddressValid(btDevice.getAddress())) {
                        btDevice = null;
                    }
                } else {
                    for (BluetoothDevice device : connectedDevices) {
                        String address = device.getAddress().toUpperCase();
                        LOGD(TAG, "Device BT address is: " + address);

                        if (isBTAddressValid(address)) {
                            btDevice = device;
                            LOGD(TAG, "Device is UE device");
                            break;
                        }
                    }
                }
            }

        }
        return btDevice;
    }

    /**
     * Uppercases the input first so lowercase hex still matches; a null address throws.
     */
    public boolean isBTAddressValid(String address) {
        boolean isValid = false;
        address = address.toUpperCase();
        for (Pattern filter : mFilterCollection) {
            if (filter.matcher(address).matches()) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }

    /**
     * Draws on currently A2DP-connected devices rather than bonded ones. If lastConnectedDevice is
     * still connected, the set holds only that device; otherwise it holds every connected device
     * matching a filter.
     */
    public Set<BluetoothDevice> getPairedDevices() {
        HashSet<BluetoothDevice> pairedDevices = new HashSet<>();
        if (mBluetoothProfile != null && hasPermissions()) {
            List<BluetoothDevice> connectedDevices = mBluetoothProfile.getConnectedDevices();
            boolean lastFound = false;

            if (lastConnectedDevice != null) {
                for (BluetoothDevice device : connectedDevices) {
                    if (device.getAddress().equalsIgnoreCase(lastConnectedDevice.getAddress())) {
                        pairedDevices.add(device);
                        lastFound = true;
                        // Consumed once: the next call falls back to scanning all connected
                        // devices.
                        lastConnectedDevice = null;
                        break;
                    }
                }
            }

            if (!lastFound) {
                for (BluetoothDevice device : connectedDevices) {
                    String address = device.getAddress();
                    LOGD(TAG, "Device BT address is: " + address);

                    if (isBTAddressValid(address)) {
                        LOGD(TAG, "Device is UE device");
                        pairedDevices.add(device);
                    } else {
                        LOGW(TAG, "Trying to connect to a non-UE device.");
                    }
                }
            }
        }

        return pairedDevices;
    }

    /**
     * Method compare BT target mac address with connected playback devices.
     *
     * @param targetMac the BT address is seeking for in form of String
     * @return true if the BT target mac address was found in playback devices list, false otherwise
     */
    public boolean isSpeakerClassicConnected(String targetMac) {
        // The target must both match a filter and equal a connected device's address, compared
        // case-insensitively.
        boolean isConnected = false;
        if (mBluetoothProfile != null && hasPermissions()) {
            List<BluetoothDevice> connectedDevices = mBluetoothProfile.getConnectedDevices();
            if (connectedDevices != null) {
                int sz = connectedDevices.size();
                if (sz == 1) {
                    BluetoothDevice device = connectedDevices.get(0);
                    if (isBTAddressValid(device.getAddress()) &&
                            device.getAddress().equalsIgnoreCase(targetMac)) {
                        isConnected = true;
                    }
                } else {
                    for (BluetoothDevice device : connectedDevices) {
                        if (isBTAddressValid(device.getAddress().toUpperCase())) {
                            if (device.getAddress().equalsIgnoreCase(targetMac)) {
                                isConnected = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isConnected;
    }

    @Override
    public boolean isSearching() {
        return mIsSearching;
    }

    @Override
    public void beginDeviceSearch() {
        // The lock makes the flag check and set atomic, so two concurrent calls cannot both start
        // a search.
        synchronized (this) {
            if (mIsSearching) {
                LOGW(TAG, "Can't start search because is already searching");
                return;
            }
            LOGD(TAG, "Begin SPP search");
            mIsSearching = true;
            processConnectedDevices();
        }
    }

    /**
     * Posts at most one device even when several match; HashSet iteration order decides which one.
     */
    private void processConnectedDevices() {
        if (!hasPermissions()) return;

        Set<BluetoothDevice> pairedDevices = getPairedDevices();
        Iterator<BluetoothDevice> iterator = pairedDevices.iterator();
        if (iterator.hasNext()) {
            BluetoothDevice btDevice = iterator.next();
            processDeviceConnection(
                    new MAC(btDevice.getAddress()),
                    btDevice.getName());
        }
    }

    /**
     * Counts every A2DP-connected device, whether or not its address matches a filter.
     */
    public int getConnectedDeviceCount() {
        int deviceCount = 0;
        if (mBluetoothProfile != null && hasPermissions()) {
            List<BluetoothDevice> connectedDevices = mBluetoothProfile.getConnectedDevices();
            if (connectedDevices != null) {
                deviceCount = connectedDevices.size();
            }
        }
        return deviceCount;
    }

    @Override
    public void stopDeviceSearch() {
        synchronized (this) {
            if (mIsSearching) {
                mIsSearching = false;
            } else {
                LOGW(TAG, "Can't stop search because it is not searching");
            }
        }
    }

    @Override
    public List<DiscoveryInfo> getFoundDevices() {
        List<DiscoveryInfo> devicesFound = new ArrayList<>();
        return devicesFound;
    }

    public boolean isClassicConnected() {
        // True exactly when a connected device matches one of the address filters.
        return getClassicConnectedDevice() != null;
    }

    /**
     * Returns the name of the first connected device that matches a filter and equals macAddress
     * case-insensitively; that name comes from getName and may be null.
     */
    public String getSpeakerName(String macAddress) {
        // Used when no connected device with this address matches the address filters.
        String speakerName = "UE Speaker";
        if (mBluetoothProfile != null && hasPermissions()) {
            List<BluetoothDevice> connectedDevices = mBluetoothProfile.getConnectedDevices();
            if (connectedDevices != null) {
                for (BluetoothDevice device : connectedDevices) {
                    if (isBTAddressValid(device.getAddress())
                            && device.getAddress().equalsIgnoreCase(macAddress)) {
                        speakerName = device.getName();
                        break;
                    }
                }
            }
        }
        return speakerName;
    }

}
