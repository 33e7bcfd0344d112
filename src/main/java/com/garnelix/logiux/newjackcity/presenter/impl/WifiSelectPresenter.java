/*
 * Lists the Wi-Fi networks a speaker can join and posts the user's choice on the event bus. Each
 * refresh clears the list and reads the speaker's current connection and stored (associated)
 * networks through an Rx chain. It then starts a device scan, which repeats on each scan-complete
 * event up to MAX_WIFI_SCAN_TIMES more times. Stored and scanned networks feed one list, merged by
 * SSID plus security type, and every add or change is mirrored to the view. The Rx callbacks and
 * bus handlers share mConnectionInfo, mIsScanning and mScanCount, and stopScan resets the flag,
 * timer and indicator.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import androidx.core.util.Pair;

import com.google.common.base.Strings;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerAssociatedWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerOtherWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiSelectPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IWifiSelectView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.devicedata.AssociationInfo;
import com.garnelix.ue.centurion.devicedata.ConnectionInfo;
import com.garnelix.ue.centurion.devicedata.HardwareInfo;
import com.garnelix.ue.centurion.eventbus.event.NetworkFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkScanCompletedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.utils.FirmwareBusyRetry;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class WifiSelectPresenter extends DeviceDependentPresenter<IWifiSelectView>
        implements IWifiSelectPresenter {

    /**
     * Counts the repeat scans after the first one; with 2, one refresh runs at most three scans
     * (traced in onNetworkScanCompleted).
     */
    private final static int MAX_WIFI_SCAN_TIMES = 2;

    /**
     * Holds one entry per SSID and security type pair, so several access points of one network
     * collapse into a single entry.
     */
    private final List<WiFi> mWiFiNetworks = new ArrayList<>();
    /**
     * Reset to 0 by each refresh and incremented on each scan completion while scanning.
     */
    private int mScanCount;
    private boolean mIsScanning;
    private Subscription scanTimer;
    private Subscription mWifiInfoSubscription;
    /**
     * Null until the connection info lookup succeeds; while it is null, no entry is marked
     * connected.
     */
    private ConnectionInfo mConnectionInfo;
    /**
     * Decides which selection event onWifiSelected posts for connected or associated networks.
     */
    private boolean mIsAutoConnectEnabled;

    public WifiSelectPresenter(String deviceAddress, boolean autoConnect) {
        super(deviceAddress);
        mIsAutoConnectEnabled = autoConnect;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Clearing first means a restart rebuilds the list from scratch rather than merging into
        // stale entries.
        clearWiFiInfo();
        updateWiFiInfo();
    }

    @Override
    public void onStop() {
        super.onStop();

        if ((mWifiInfoSubscription != null) && !mWifiInfoSubscription.isUnsubscribed()) {
            mWifiInfoSubscription.unsubscribe();
        }
        // The device is asked to stop only when a scan is in progress; the timer, indicator and
        // flag are reset either way.
        stopScan(mIsScanning);
    }

    @Override
    public void onWifiSelected(WiFi selectedWifi) {

        // The WEP check runs before stopScan, so picking a rejected network leaves the running
        // scan going.
        if (isWepNetwork(selectedWifi)) {
            showWepNetworkError();
            return;
        }

        stopScan(true);

        // With auto-connect on, a connected network posts the connected event. With it off, an
        // associated network posts the associated event. Anything else, such as an associated but
        // not connected network with auto-connect on, falls through to the generic event.
        if (selectedWifi.isConnected() && mIsAutoConnectEnabled) {
            NJCEventBus.get().post(new SpeakerConnectedWifiSelectedEvent(getDevice(), selectedWifi));
        } else if (selectedWifi.isAssociated() && !mIsAutoConnectEnabled) {
            NJCEventBus.get().post(new SpeakerAssociatedWifiSelectedEvent(getDevice(), selectedWifi));
        } else {
            NJCEventBus.get().post(new SpeakerWifiSelectedEvent(getDevice(), selectedWifi));
        }
    }

    @Override
    public void onOtherWifiSelected() {
        stopScan(true);
        NJCEventBus.get().post(new SpeakerOtherWifiSelectedEvent(getDevice()));
    }

    @Override
    public void onRefreshRequested() {
        stopScan(true);
        clearWiFiInfo();
        updateWiFiInfo();
    }

    @Override
    public void onHelpPressed() {
        // This uses the DeviceManager's connected device rather than getDevice(). Without a
        // device, or if reading hardware info fails, help is shown for the BROOKLYN model.
        final Device device = DeviceManager.getInstance().getConnectedDevice();
        if (device != null) {
            device.getHardwareInfo()
                    .compose(SchedulerProvider.get().<HardwareInfo>applyBackgroundTaskSchedulers())
                    .subscribe(hwinfo -> {
                                if (mView != null) {
                                    mView.showHelp(hwinfo.getModel());
                                }

                            },
                            e -> {
                                if (mView != null) {
                                    mView.showHelp(DeviceModelID.BROOKLYN);
                                }
                            });
        } else {
            if (mView != null) {
                mView.showHelp(DeviceModelID.BROOKLYN);
            }
        }
    }

    @Override
    public void stopWifiScan() {
        stopScan(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkFound(final NetworkFoundEvent event) {
        // Networks with an empty SSID are logged and dropped, so they never reach the list or the
        // view.
        if (Strings.isNullOrEmpty(event.SSID)) {
            FireLog.w(this, "Empty SSID network scanned WiFi. BSSID: %s", Utils.byteArrayToFancyHexString(event.BSSID));
        } else {
            FireLog.i(this, "Scanned WiFi. SSID: %s BSSID: %s", event.SSID, Utils.byteArrayToFancyHexString(event.BSSID));
            // A scanned network counts as connected only when its SSID equals the stored
            // connection SSID. The entry is built with visibility true and index -1, unlike
            // associated entries.
            final boolean isConnected = (mConnectionInfo != null) && event.SSID.equals(mConnectionInfo.getSSID());
            final WiFi wifi = new WiFi(event.BSSID, event.channel, true, isConnected, -1, event.SSID, event.RSSI, event.securityType);
            addOrUpdateWifi(wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkScanCompleted(final NetworkScanCompletedEvent event) {
        FireLog.i(this, "Scan Complete WiFi");

        if (mView != null) {
            mView.hideScanIndicator();
        }

        // The post-increment compares before counting: completions with count 0 and 1 start new
        // scans, and the third completion (2 < 2 fails) stops. When mIsScanning is false, the
        // count is not touched.
        if (mIsScanning && mScanCount++ < MAX_WIFI_SCAN_TIMES) {
            doWiFiScan();
        } else {
            // The device already reported the scan finished, so no stop command is sent.
            stopScan(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChanged(final NetworkStatusChangeEvent event) {
        // Status changes for other speakers are ignored. This reload does not clear the list, so
        // existing entries are only merged and updated.
        if (event.device.getAddress().equals(getAddress())) {
            updateWiFiInfo();
        }
    }

    private void addOrUpdateWifi(final WiFi wifi) {
        // The SSID and security type form the key, so the same SSID with a different security type
        // becomes a separate entry.
        final WiFi existingWifi = getExistingWifi(wifi.getSSID(), wifi.getSecurityType());
        if (existingWifi != null) {
            updateWiFiInfo(existingWifi, wifi);
            if (mView != null) {
                mView.updateWifi(existingWifi);
            }
        } else {
            mWiFiNetworks.add(wifi);
            if (mView != null) {
                mView.addWifi(wifi);
            }
        }
    }

    private WiFi getExistingWifi(final String ssid,
                                 final int securityType) {
        for (final WiFi wifi : mWiFiNetworks) {
            // The SSID comparison is exact and case-sensitive.
            if (wifi.getSSID().equals(ssid) && wifi.getSecurityType() == securityType) {
                return wifi;
            }
        }

        return null;
    }

    private boolean isWepNetwork(final WiFi wifi) {
        // Networks whose security type is 1 or 2 are the ones this check rejects.
        return isTypeOneOf(wifi.getSecurityType(), 1, 2);
    }

    private boolean isTypeOneOf(final int securityType,
                                final Integer... securityTypes) {
        return Arrays.asList(securityTypes).contains(securityType);
    }

    private void showWepNetworkError() {
        mView.showWepNetworkError();
    }

    private void updateWiFiInfo(WiFi existing, WiFi incoming) {
        existing.addAccessPoint(incoming.getAccessPoints());
        // Visibility is OR-ed, so once a network has been seen in a scan it stays visible after
        // merging with an associated record.
        existing.setVisible(existing.isVisible() | incoming.isVisible());
        // The connected state is overwritten by the newest record rather than combined.
        existing.setConnected(incoming.isConnected());
    }

    private void clearWiFiInfo() {
        mWiFiNetworks.clear();
        // The list and the view are cleared together so the view keeps matching mWiFiNetworks.
        mView.clearWifis();
    }

    private void updateWiFiInfo() {
        final Device device = getDevice();

        // Both are reset before the lookup, so a reload that fails to get connection info leaves
        // no entry newly marked connected.
        mConnectionInfo = null;
        mScanCount = 0;

        mView.showScanIndicator();

        if (device != null) {
            // An earlier chain is cancelled so two chains cannot both finish and start scans.
            if ((mWifiInfoSubscription != null) && !mWifiInfoSubscription.isUnsubscribed()) {
                mWifiInfoSubscription.unsubscribe();
            }
            mWifiInfoSubscription = checkWifiRegion(device)
                    .flatMap(aVoid -> device.getConnectionStatus())
                    .flatMap(connectionStatus -> {

                        // Connection info is fetched only for a connected speaker; otherwise just
                        // the associated networks are loaded.
                        if (connectionStatus.isConnected()) {
                            return device.getConnectionInfo()
                                    .compose(SchedulerProvider.get().<ConnectionInfo>applyBackgroundTaskSchedulers())
                                    .flatMap(connectionInfo -> {
                                        FireLog.d(this, "Connection info updated. SSID: %s", connectionInfo.getSSID());
                                        // Stored before fetchAssociatedWiFis runs, so associated
                                        // entries and later scan results compare against this
                                        // SSID.
                                        mConnectionInfo = connectionInfo;

                                        return fetchAssociatedWiFis(device);
                                    })
                                    .toList();
                        }

                        return fetchAssociatedWiFis(device).toList();
                    })
                    .compose(SchedulerProvider.get().<List<Pair<Integer, AssociationInfo>>>applyBackgroundTaskSchedulers())
                    .subscribe(
                            infos -> {
                                // The scan starts only after the associated networks are in the
                                // list, so scan results merge into them.
                                doWiFiScan();
                            },
                            e -> {
                                FireLog.e(this, e, "Failed to load connection status.");
                                // A failed lookup still starts a scan, so the user gets scan
                                // results even without stored networks.
                                doWiFiScan();
                            });

        } else {
            FireLog.e(this, "Device is not connected. WiFi info update is impossible");
            // Hides the scan indicator shown above, without sending a stop command.
            stopScan(false);
        }
    }

    // Region check is currently a no-op that just lets the chain continue.
    private Observable<Void> checkWifiRegion(Device device) {
        return Observable.just(null);
    }

    private void doWiFiScan() {
        final Device device = getDevice();
        if (device != null) {
            // Set before the request so a completion event can count toward repeats; the error
            // path clears it again.
            mIsScanning = true;
            // retryWhen passes start errors to FirmwareBusyRetry, which decides whether to
            // resubscribe before the error callback runs.
            device.startWiFiScanning().retryWhen(new FirmwareBusyRetry())
                    .compose(SchedulerProvider.get().<Integer>applyBackgroundTaskSchedulers())
                    .subscribe(
                            scanDuration -> {
                                FireLog.i(this, "Wi-Fi perform a scan. Duration: %d", scanDuration);
                                startScanTimer(scanDuration.intValue());
                            },
                            e -> {
                                FireLog.e(this, e, "Failed to start Wi-Fi scan.");
                                mIsScanning = false;
                                if (mView != null) {
                                    mView.hideScanIndicator();
                                }
                            });
        } else {
            FireLog.e(this, "Device is not connected. WiFi impossible");
        }
    }

    private void startScanTimer(long timerLength) {
        // The indicator timeout is three times the duration the device reports; for example, a
        // reported duration of 5 hides the indicator after 15 seconds.
        scanTimer = Observable.timer(timerLength * 3, TimeUnit.SECONDS)
                .compose(SchedulerProvider.get().<Long>applyBackgroundTaskSchedulers())
                .subscribe(
                        timer -> {
                            if (mView != null) {
                                mView.hideScanIndicator();
                            }
                        }, e -> {
                        });
    }

    private void stopScan(boolean stopOnDevice) {
        // The device's stop result is ignored; local state is reset below whether or not it
        // succeeds.
        if ((getDevice() != null) && stopOnDevice) {
            getDevice().stopWifiScan()
                    .compose(SchedulerProvider.get().<Void>applyBackgroundTaskSchedulers())
                    .subscribe(aVoid -> {
                            },
                            e -> {
                            });
        }

        if (mView != null) {
            mView.hideScanIndicator();
        }

        // Cancelling the timer keeps a late tick from hiding the indicator of a scan started
        // afterward.
        if ((scanTimer != null) && !scanTimer.isUnsubscribed()) {
            scanTimer.unsubscribe();
        }
        mIsScanning = false;
    }

    private Observable<Pair<Integer, AssociationInfo>> fetchAssociatedWiFis(Device device) {
        return device.getAssociatedCount()
                .flatMap(
                        associatedWifiCount -> {
                            FireLog.d(this, "Association count updated. Count: " + associatedWifiCount);
                            // A count of 3 yields indices 0, 1 and 2. A count of 0 emits nothing,
                            // so toList in the caller gives an empty list.
                            return Observable.range(0, associatedWifiCount);
                        })
                .flatMap(index -> Observable.zip(Observable.just(index),
                        device.getAssociatedInfo(index).onErrorReturn(e -> null),
                        Pair::new))
                .filter(infoPair -> infoPair.second != null)
                .compose(SchedulerProvider.get().<Pair<Integer, AssociationInfo>>applyBackgroundTaskSchedulers())
                .doOnNext(infoPair -> {
                    int index = infoPair.first;
                    AssociationInfo associationInfo = infoPair.second;
                    // Compares against mConnectionInfo, which is set just before this fetch when
                    // the speaker is connected.
                    boolean isConnected = (mConnectionInfo != null) &&
                            associationInfo.getSSID().equals(mConnectionInfo.getSSID());

                    FireLog.i(this, "Found associated Wifi: %s (%s)",
                            associationInfo.getSSID(), Arrays.toString(associationInfo.getBSSID()));

                    // Associated entries are built with visibility false and carry their slot
                    // index, unlike scanned entries.
                    final WiFi wifi = new WiFi(associationInfo.getBSSID(), associationInfo.getChannel(),
                            false, isConnected, index,
                            associationInfo.getSSID(), associationInfo.getRSSI(), associationInfo.getSecurityType());
                    addOrUpdateWifi(wifi);
                })
                .doOnError(e -> {
                    // The error is only logged here and still reaches the subscriber in
                    // updateWiFiInfo, which then starts the scan.
                    FireLog.e(this, e, "Failed to load associated wifi count.");
                });
    }
}
