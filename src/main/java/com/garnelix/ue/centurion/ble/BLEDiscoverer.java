package com.garnelix.ue.centurion.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.IntDef;
import androidx.core.app.ActivityCompat;

import com.google.common.collect.Lists;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoverer;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceLostEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverLostEvent;
import com.garnelix.ue.centurion.threading.CenturionSchedulerProvider;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.PermissionUtils;
import com.polidea.rxandroidble.scan.ScanResult;
import com.polidea.rxandroidble.scan.ScanSettings;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import rx.Observable;
import rx.Subscription;

import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;

/**
 * Singleton that scans BLE advertisements, keeps the devices it has seen, and posts found/lost
 * events on CenturionEventBus. init must be called before any search.
 */
public class BLEDiscoverer implements IDiscoverer {

    private static final String TAG = LogUtils.makeLogTag(BLEDiscoverer.class);

    /**
     * The timeout to consider a BLE peripheral as dead i.e. If this time has passed since the
     * last BLE advertisement, then we no longer class the BLE peripheral as 'detected'.
     * Basically the tolerance time to miss a BLE advertisement packet
     */
    public static final int BLE_OBSERVATION_TIMEOUT = 2000;         // milli-seconds

    /**
     * The cycle time at which the lifetime of found BLE peripherals is checked.
     */
    public static final int LIFETIME_CHECK_INTERVAL = 10000;     // This time interval is in milli-seconds

    /**
     * Firmware feature versions advertised by devices.
     */
    public static final int VERSION_POWER_SUPPORT = 1;

    public static final int VERSION_GROUPING_SUPPORT = 3;
    /**
     * The singleton instance
     */
    private static volatile BLEDiscoverer mInstance = null;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;

    /**
     * mIsScanning tracks the radio scan, and mIsBLESearching tracks whether a search is requested.
     * Advertisements are processed only while a search is requested.
     */
    private volatile boolean mIsScanning;
    /**
     * ble searching
     */
    private volatile boolean mIsBLESearching;
    /**
     * Used to schedule timer events
     */
    private Subscription mLifeTimeCheckTimer;
    /**
     * Subscription of the running BLE scan
     */
    private Subscription mScanSubscription = null;
    /**
     * Store for all found devices.
     */
    private Map<MAC, DiscoveryInfo> mFoundDevices = Collections.synchronizedMap(new HashMap<>());

    /**
     * Used to protect access to the 'mIsBLESearching' boolean
     */
    private ReentrantLock mBLELock = new ReentrantLock(true);

    private BLEScanFilter scanFilter = new BLEScanFilter();
    /**
     * The time interval between two discovered device advertisements which shall be ignored.
     */
    private static final long RECEIVER_BLE_BEACON_IGNORE_TIME = 5000;


    /**
     * Default constructor
     */
    private BLEDiscoverer() {
    }

    /**
     * Get the Singleton instance of this class
     */
    public static BLEDiscoverer getInstance() {
        // The second null check inside the lock stops two racing first callers from each creating
        // an instance.
        if (mInstance == null) {
            synchronized (BLEDiscoverer.class) {
                if (mInstance == null) {
                    mInstance = new BLEDiscoverer();
                }
            }
        }
        return mInstance;
    }

    /**
     * Initialise the discoverer manager
     *
     * @param context Android Context
     */
    public synchronized void init(Context context) {
        // Later calls keep the first context. Only the first call creates the shared RxBleClient.
        if (isReady()) {
            LOGW(TAG, "Discovery manager has already been initialised");
        } else {
            LOGD(TAG, "Begin discovery manager initialisation");
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            BLERxClient.init(context);
            mContext = context;
        }
    }

    /**
     * Returns true if initialisation has completed, and the discoverer is ready to use
     */
    public boolean isReady() {
        return mContext != null;
    }

    /**
     * Process a found BLE device advertisement.
     */
    @SuppressWarnings("UnusedParameters")
    private void processDeviceFound(BluetoothDevice device, BLEAdvertisementInfo bleDeviceInfo) {

        MAC deviceMAC = new MAC(device.getAddress());
        DiscoveryInfo discoveryInfo = mFoundDevices.get(deviceMAC);

        // A device that reports power off is neither stored nor refreshed, so it drops out through
        // the lifetime check.
        if (!checkFeatureVersion(bleDeviceInfo)) {
            return;
        }

        //post the event if :
        //1) normal mode and
        //-- matching device is never seen previously
        //-- power status has changed
        //2) grouping mode and
        //-- matching device is never seen previously
        //-- matching device is not seen within last 'RECEIVER_BLE_BEACON_IGNORE_TIME'
        //otherwise in normal mode only the observation time is refreshed
        if (discoveryInfo != null && scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER
                && System.currentTimeMillis() - discoveryInfo.getObservationTime() < RECEIVER_BLE_BEACON_IGNORE_TIME)
            return;
        else if (discoveryInfo == null || scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER
                || discoveryInfo.isPowerOn() != bleDeviceInfo.isPowered()) {

            // A new record replaces the old one and resets its observation time. In grouping mode
            // this happens at most once per RECEIVER_BLE_BEACON_IGNORE_TIME; beacons every second
            // give one ReceiverFoundEvent about every 5 s.
            discoveryInfo = new GenericDiscoveryInfo(
                    ConnectionType.BLE,
                    deviceMAC.getAddress(),
                    bleDeviceInfo.getColor(),
                    bleDeviceInfo.getPID(),
                    BLEAdvertisementInfo.getName(bleDeviceInfo.getPID()),
                    System.currentTimeMillis(),
                    bleDeviceInfo.isPowered(),
                    bleDeviceInfo.getVersion());

            mFoundDevices.put(deviceMAC, discoveryInfo);
            if (scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER) {
                CenturionEventBus.get().post(new ReceiverFoundEvent(bleDeviceInfo, deviceMAC.getAddress()));
            } else {
                CenturionEventBus.get().post(new DeviceFoundEvent(discoveryInfo));
            }
        } else {
            // In normal mode with an unchanged power state, only the timestamp moves and no event
            // is posted.
            discoveryInfo.setObservationTime(System.currentTimeMillis());
        }
    }

    public void clearFoundDevices() {
        mFoundDevices.clear();
    }

    private boolean checkFeatureVersion(BLEAdvertisementInfo bleDeviceInfo) {
        // Versions at or above VERSION_POWER_SUPPORT pass only when powered. Lower versions, such
        // as 0, always pass.
        return bleDeviceInfo.getVersion() >= VERSION_POWER_SUPPORT ? bleDeviceInfo.isPowered() : true;
    }

    /**
     * Start the Bluetooth Low Energy scan.
     */
    private synchronized void startScan() {
        // Guarded so that a second call during a scan does not open a second scan subscription.
        if (!mIsScanning) {
            mIsScanning = true;
            ScanSettings scanSettings = new ScanSettings.Builder()
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES).build();

            // No filtering happens at scan level; onBLEScan checks the package and PID.
            mScanSubscription = BLERxClient.get().scanBleDevices(scanSettings, null)
                    .subscribe(
                            this::onBLEScan,
                            throwable -> {
                                // A scan error also clears the search flag and stops the lifetime
                                // timer, so a later beginDeviceSearch starts from the beginning.
                                LOGW(TAG, "BLE scanning stopped with error", throwable);
                                mIsScanning = false;
                                mIsBLESearching = false;
                                stopLifeTimeCheck();
                                if (mScanSubscription != null) {
                                    mScanSubscription.unsubscribe();
                                    mScanSubscription = null;
                                }
                            });
        }
    }

    /**
     * Stop the Bluetooth Low Energy scan.
     */
    private synchronized void stopScan() {
        // The scan keeps running while a search is still requested. With Bluetooth off, the flags
        // and the subscription are left as they are.
        if (!mIsScanning) {
            LOGW(TAG, "Can't stop BLE scan. Scan is not running");
            return;
        } else if (mIsBLESearching)
            return;

        if (!mBluetoothAdapter.isEnabled()) {
            LOGD(TAG, "Phone Bluetooth is NOT enabled");
            return;
        }

        mIsScanning = false;
        mScanSubscription.unsubscribe();
        mScanSubscription = null;

    }

    /**
     * start a timer to check for lifetime of discovered devices
     */
    private void startLifeTimeCheck() {
        // Any earlier timer is cancelled, so only one timer runs.
        stopLifeTimeCheck();

        // Each tick checks a copy of the stored records, so removing entries does not disturb the
        // iteration. In normal mode, with a 10 s tick and a 2 s timeout, a silent device is reported
        // lost 2 to about 12 s after its last refresh. In grouping mode records are refreshed at
        // most once per RECEIVER_BLE_BEACON_IGNORE_TIME, so that time is added to the timeout.
        mLifeTimeCheckTimer =
                Observable.interval(LIFETIME_CHECK_INTERVAL, TimeUnit.MILLISECONDS,
                        CenturionSchedulerProvider.get().computation())
                        .flatMap(aLong -> Observable.from(Lists.newArrayList(mFoundDevices.values())))
                        .filter(discoveryInfo ->
                                (System.currentTimeMillis() - discoveryInfo.getObservationTime())
                                        > (scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER
                                        ? RECEIVER_BLE_BEACON_IGNORE_TIME + BLE_OBSERVATION_TIMEOUT
                                        : BLE_OBSERVATION_TIMEOUT))
                        .subscribe(
                                discoveryInfo -> {
                                    synchronized (this) {
                                        mFoundDevices.remove(new MAC(discoveryInfo.getAddress()));
                                    }
                                    // The lost event follows the filter in force when the record
                                    // is removed, not the one used when it was found.
                                    if (scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER) {
                                        CenturionEventBus.get().post(new ReceiverLostEvent(discoveryInfo));
                                    }else{
                                        CenturionEventBus.get().post(new DeviceLostEvent(discoveryInfo));
                                    }
                                },
                                throwable -> LOGW(TAG, "Lifecheck timer crashed", throwable)
                        );
    }

    /**
     * Stop the timer looking for live lifetime of discovered devices
     */
    private void stopLifeTimeCheck() {
        if (mLifeTimeCheckTimer != null) {
            LOGD(TAG, "Stop lifetime check timer");
            mLifeTimeCheckTimer.unsubscribe();
            mLifeTimeCheckTimer = null;
        }
    }

    /**
     * Process BLE scans.
     */
    private void onBLEScan(ScanResult result) {
        //check to see if this is a valid BLE object we know
        if (mIsBLESearching && BLEAdvertisementInfo.validatePackage(result.getScanRecord().getBytes())) {
            // Parsed only while a search is requested and validatePackage accepts the record. Only
            // the two PIDs below are processed.
            BLEAdvertisementInfo bleDeviceInfo = BLEAdvertisementInfo.buildFromAdvertisementData(result.getScanRecord().getBytes());

            //insert new items
            if (bleDeviceInfo.getPID() == BLEAdvertisementInfo.UE_PACKAGE_LUCKYSTAR || bleDeviceInfo.getPID() == BLEAdvertisementInfo.UE_PACKAGE_SHOWCASE_ONLY) {
                //insert to showcase and pass onto subscriber
                processDeviceFound(result.getBleDevice().getBluetoothDevice(), bleDeviceInfo);
            }
        }
    }

    @Override
    public boolean isSearching() {
        return mIsBLESearching;
    }

    public boolean isReceiverSearching() {
        return isSearching() && scanFilter.scanType == BLEScanFilter.SCAN_TYPE_GROUPING_RECEIVER;
    }

    /**
     * Allows devices to start their search to display connectable devices found
     */
    @Override
    public void beginDeviceSearch() {
        beginDeviceSearch(new BLEScanFilter());
    }

    /**
     * Allows devices to start their search to display connectable devices found, with applied filter
     *
     * @param scanFilter scanFilter
     */
    public void beginDeviceSearch(BLEScanFilter scanFilter) {
        // This fair lock serialises beginDeviceSearch and stopDeviceSearch.
        mBLELock.lock();
        try {
            if (!isReady()) {
                LOGW(TAG, "Can't start BLE device search. Manager is not initialised");
                return;
            }

            // Missing permissions throw, while the other unmet preconditions only log and return.
            if (!arePermissionsGranted()) {
                throw new IllegalStateException("Permissions is not granted");
            }

            if (!mBluetoothAdapter.isEnabled()) {
                LOGD(TAG, "Phone Bluetooth is NOT enabled");
                return;
            }

            if (mIsBLESearching) {
                LOGD(TAG, "Search is already running");
            } else {
                LOGW(TAG, "Start device search: filter = " + (scanFilter.scanType == BLEScanFilter.SCAN_TYPE_NORMAL ? "NORMAL" : "GROUPING_RECEIVER"));
                this.scanFilter = scanFilter;
                mIsBLESearching = true;
                // Every new search starts empty, so devices already known are reported found
                // again.
                mFoundDevices.clear();
                startLifeTimeCheck();
                startScan();
            }
        } finally {
            mBLELock.unlock();
        }

    }

    private boolean arePermissionsGranted() {
        for (String perm : PermissionUtils.getBluetoothPermissions()) {
            if (ActivityCompat.checkSelfPermission(mContext, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void stopDeviceSearch() {
        mBLELock.lock();
        try {
            if (!mIsBLESearching) {
                LOGW(TAG, "Can't stop BLE device search. Search is not running");
                return;
            }

            LOGW(TAG, "Stop device search");

            mIsBLESearching = false;
            stopScan();
            stopLifeTimeCheck();

        } finally {
            // Reset in finally, so the filter goes back to normal even when no search was running.
            scanFilter = new BLEScanFilter();
            mBLELock.unlock();
        }
    }

    @Override
    public List<DiscoveryInfo> getFoundDevices() {
        // Returns a copy; later map changes do not affect it.
        return new ArrayList<>(mFoundDevices.values());
    }

    public void setScanFilter(BLEScanFilter mFilter) {
        this.scanFilter = mFilter;
    }

    /**
     * scanType picks the handling. Grouping-receiver mode posts Receiver events and throttles
     * repeats; normal mode posts Device events on first sight or a power change.
     */
    public static class BLEScanFilter {

        public static final int SCAN_TYPE_NORMAL = 1;
        public static final int SCAN_TYPE_GROUPING_RECEIVER = 2;

        @IntDef({SCAN_TYPE_NORMAL, SCAN_TYPE_GROUPING_RECEIVER})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type { }

        final int scanType;
        private boolean returnPoweredOffDevices;

        public BLEScanFilter() {
            this.scanType = SCAN_TYPE_NORMAL;
        }

        public BLEScanFilter(@Type int scanType) {
            this.scanType = scanType;
        }

        public void setReturnPoweredOffDevices(boolean returnPoweredOffDevices) {
            this.returnPoweredOffDevices = returnPoweredOffDevices;
        }
    }
}
