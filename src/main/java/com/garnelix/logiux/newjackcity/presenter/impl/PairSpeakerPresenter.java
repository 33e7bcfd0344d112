/*
 * Presenter for the speaker pairing screen. It listens on two event buses for Bluetooth,
 * connection and discovery events, picks which screen state the view shows, and posts
 * SpeakerPairedEvent once a speaker is chosen. onStart registers and runs updateView, which checks
 * in a fixed order: Bluetooth, permissions, location, an already selected speaker, an SPP speaker,
 * and only then a scan. Discovery events fill mSpeakersFound, and onSpeakersUpdated uses two
 * timers to choose between one speaker, a list, or searching. Once the user picks a speaker, later
 * discovery events are ignored. onStop must undo the registration, timers and scan.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothStateChangedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FoundMultipleSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PairSpeakerFailedToConnectEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerPairedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IPairSpeakerPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IPairSpeakerView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEAdvertisementInfo;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;
import com.garnelix.ue.centurion.discovery.GenericDiscoveryInfo;
import com.garnelix.ue.centurion.discovery.IDiscoverer;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceLostEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.wifi.WiFiDiscoverer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class PairSpeakerPresenter extends Presenter<IPairSpeakerView> implements IPairSpeakerPresenter {

    /**
     * The scan timeout is started with each new scan and restarted on every update that still
     * shows searching. If it runs for 15 000 ms without being stopped by a one-speaker or
     * multi-speaker result, the view switches to "no speaker found".
     */
    private static final long NO_SPEAKER_FOUND_TIMEOUT_INTERVAL = 15 * 1000;
    /**
     * A lone BLE speaker is shown only after this 4 000 ms delay has passed. A second speaker
     * arriving within the window leads to the list instead.
     */
    private static final long SINGLE_SPEAKER_AUTO_SELECT_DELAY = 4 * 1000;

    /**
     * Synchronized list of BLE discovery results. processFoundDevice adds a result only if no
     * equal one is present, and clearDiscoveryData empties it before each scan and on retry or
     * stop.
     */
    private List<GenericDiscoveryInfo> mSpeakersFound = Collections.synchronizedList(new ArrayList<>());
    /**
     * Speaker that Continue will pair. It is set by a user pick, by the single-BLE display, or in
     * onContinuePressed from the connected device, and it is nulled by checkDeviceAlreadySelected
     * when nothing matches.
     */
    private GenericDiscoveryInfo mInfo;
    /**
     * While true, found and lost events and onSpeakersUpdated do nothing, so the user's choice
     * cannot be replaced by later scan results.
     */
    private boolean mSpeakerSelectedByUser = false;
    /**
     * Set before the back-press disconnect, so the resulting disconnect event does not redraw the
     * screen being left.
     */
    private boolean mLeaving;
    /**
     * Null means no autoconnect delay is pending. hasAutoconnectTimerEnded relies on this, so the
     * field must be nulled whenever the timer ends or is stopped.
     */
    private Subscription mAutoconnectTimer = null;
    private Subscription mScanTimeoutTimer = null;

    @Override
    public void onStart() {
        super.onStart();

        // Registering on both buses activates the @Subscribe handlers below. onStop must
        // unregister from the same two buses.
        CenturionEventBus.get().register(this);
        NJCEventBus.get().register(this);

        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Timers and the scan are stopped so none of them fire or keep discovering after the view
        // is detached.
        clearDiscoveryData();
        stopAutoconnectTimer();
        stopDeviceScan();
        CenturionEventBus.get().unregister(this);
        NJCEventBus.get().unregister(this);
    }

    @Override
    public void onSpeakerSelected(IDiscoveryInfo info) {
        // A known speaker needs a confirmation first; the view reports it back through
        // onConnectToKnownSpeakerConfirmed.
        if (isKnown(info)) {
            showConnectToKnownSpeakerConfirmation(info);
        } else {
            connectToSpeaker(info);
        }
    }

    @Override
    public void onConnectToKnownSpeakerConfirmed(IDiscoveryInfo info) {
        connectToSpeaker(info);
    }

    private void showConnectToKnownSpeakerConfirmation(IDiscoveryInfo info) {
        if (mView != null) mView.showConnectToKnownSpeakerConfirmation(info);
    }

    private boolean isKnown(IDiscoveryInfo info) {
        return DeviceChronicler.get().isDeviceKnown(info.getAddress());
    }

    /**
     * Marks the choice as final and disables the list so no second pick can happen, then proceeds
     * straight away as if Continue were pressed. The cast requires a GenericDiscoveryInfo.
     */
    private void connectToSpeaker(IDiscoveryInfo info) {
        mSpeakerSelectedByUser = true;
        mInfo = (GenericDiscoveryInfo) info;
        if (mView != null) mView.enableSpeakerList(false);
        onContinuePressed();
    }

    @Override
    public void onContinuePressed() {
        // With nothing selected, the currently connected device is used instead. With no connected
        // device either, nothing is posted.
        if (mInfo == null) {
            Device device = DeviceManager.getInstance().getConnectedDevice();
            if (device == null) return;

            fillDiscoveryInfoFromSpeaker(device);
        }

        AnalyticsManager.get().eventIntroStart();
        NJCEventBus.get().post(new SpeakerPairedEvent(mInfo));
    }

    @Override
    public void onPairPressed() {
        mView.openBluetoothSettings();
    }

    @Override
    public void onRetryPressed() {
        clearDiscoveryData();
        updateView();
    }

    @Override
    public void onGoToSettingsPressed() {
        if (mView != null) mView.openBluetoothSettings();
    }

    @Override
    public void onHelpPressed() {
        NJCEventBus.get().post(new AllSpeakerModelsHelpEvent());
    }

    @Override
    public boolean onBackPressed() {
        // Only an unknown connected speaker is disconnected, and the result and any error are
        // ignored. The method always returns false.
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        if (connectedDevice != null &&
                !DeviceChronicler.get().isDeviceKnown(connectedDevice.getAddress())) {
            mLeaving = true;
            DeviceManager.getInstance()
                    .disconnectDevice(connectedDevice, null)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(c -> {}, e -> {});
        }
        return false;
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothStateChanged(BluetoothStateChangedEvent ev) {
        updateView();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(DeviceConnectedEvent ev) {
        FireLog.d(this, "Device connected. Address: " + ev.device.getAddress());
        // Reacts only when the connected address matches the SPP discoverer's connected MAC. It
        // then stops the scan and the autoconnect delay and reruns the full view check.
        boolean isSppDevice = isSppDevice(ev.device.getAddress());
        if (isSppDevice) {
            stopDeviceScan();
            stopAutoconnectTimer();
            updateView();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(DeviceDisconnectedEvent ev) {
        if (!mLeaving) {
            updateView();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFound(DeviceFoundEvent ev) {
        if (!mSpeakerSelectedByUser) {
            // BLE results go into the list. An SPP result instead reruns the SPP check, which may
            // show or connect that speaker.
            if (ev.discoveryInfo.getConnectionType() == ConnectionType.BLE) {
                processFoundDevice((GenericDiscoveryInfo) ev.discoveryInfo);
                onSpeakersUpdated();
            } else if (ev.discoveryInfo.getConnectionType() == ConnectionType.SPP) {
                checkForSPPDevice();
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceLost(DeviceLostEvent ev) {
        if (!mSpeakerSelectedByUser) {
            // The cast assumes lost events carry a GenericDiscoveryInfo, as found events do.
            processLostDevice((GenericDiscoveryInfo) ev.discoveryInfo);
            onSpeakersUpdated();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFailedToConnect(PairSpeakerFailedToConnectEvent ev) {
        showSpeakerFailedToConnect();
    }

    private void processFoundDevice(GenericDiscoveryInfo info) {
        FireLog.d(this, String.format(Locale.US, "Discovered new device: %s (%s)", info.getAddress(),
                BLEAdvertisementInfo.getName(info.getModel())));
        // Skipping a duplicate keeps a speaker from appearing twice when it is reported again or
        // replayed by startDeviceScan.
        if (!mSpeakersFound.contains(info)) mSpeakersFound.add(info);
    }

    private void processLostDevice(GenericDiscoveryInfo info) {
        FireLog.d(this, String.format(Locale.US, "Device lost: %s (%s)", info.getAddress(),
                BLEAdvertisementInfo.getName(info.getModel())));
        mSpeakersFound.remove(info);
    }

    // ------ Private methods ------

    private void clearDiscoveryData() {
        // Stopping the timeout here means a retry or a new scan starts its own 15 s window.
        stopScanTimeoutTimer();
        mSpeakersFound.clear();
    }

    private void updateView() {
        if (mView == null) return;
        // Each check returns true once it has put the view in a final state, so later checks run
        // only when earlier ones pass.
        mView.runOnUIThread(() -> {
            // First, make sure BT is enabled
            if (!checkBTEnabled()) return;

            // Without Bluetooth permissions only an already connected SPP speaker can be shown
            if (!mView.areBluetoothPermissionsGranted()) {
                // Without permissions, an unknown SPP speaker can still be shown or connected.
                // Otherwise a denied message is shown and no scan is started.
                if (checkForSPPDevice()) return;
                showLocationServicesDeniedNoSpeakerConnected();
                return;
            }
            // Make sure Location Services are enabled
            if (!checkLocationService()) return;

            // See if there is already a device connected
            if (checkDeviceAlreadySelected()) return;

            // See if we have an SPP speaker to show
            if (checkForSPPDevice()) return;

            // Otherwise, let's start scanning for speakers
            beginScan();
        });
    }

    private boolean checkBTEnabled() {
        boolean btEnabled = BTUtils.isBluetoothEnabled();
        // Passing the negation both shows and hides the message, so it clears once Bluetooth is on
        // again.
        mView.showBluetoothDisabled(!btEnabled);

        return btEnabled;
    }

    private boolean checkLocationService() {
        boolean locationServicesEnabled = mView.isLocationServicesEnabled();
        mView.showLocationServicesDisabled(!locationServicesEnabled);

        return locationServicesEnabled;
    }

    private boolean checkDeviceAlreadySelected() {
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        // Counts as already selected only when the connected device is mInfo, is unknown, and uses
        // SPP or WIFI. A BLE or known device falls through, and the selection is reset so scanning
        // reports all devices again.
        if (connectedDevice != null &&
                mInfo != null &&
                mInfo.getAddress().equals(connectedDevice.getAddress()) &&
                !DeviceChronicler.get().isDeviceKnown(connectedDevice.getAddress()) &&
                (connectedDevice.getConnection().getConnectionType() == ConnectionType.SPP ||
                        connectedDevice.getConnection().getConnectionType() == ConnectionType.WIFI)) {

            // Remember device was selected by user so we don't auto-select a subsequently found BLE device
            mSpeakerSelectedByUser = true;
            processConnectedSpeaker(connectedDevice);
            return true;
        }
        // There's no selected device, so null out the mInfo so all devices are reported again.
        mInfo = null;
        mSpeakerSelectedByUser = false;
        return false;
    }

    private boolean checkForSPPDevice() {
        // An unknown speaker connected over SPP is selected automatically
        MAC sppMAC = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
        // Returns true in both branches, so updateView stops here even while an SPP connection is
        // still pending. If that connection fails, a scan starts, provided the view is still
        // attached.
        if (sppMAC != null && !DeviceChronicler.get().isDeviceKnown(sppMAC.toString())) {
            Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
            if (connectedDevice != null && connectedDevice.getAddress().equals(sppMAC.toString())) {
                processConnectedSpeaker(connectedDevice);
            } else {
                // Connect to it over SPP; fall back to scanning if that fails
                DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, sppMAC.toString())
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(c -> {
                        }, e -> {
                            if (mView != null) beginScan();
                        });
            }
            return true;
        }
        return false;
    }

    private void beginScan() {
        // Clearing first means each scan starts from an empty list with no stale timeout, so the
        // searching state is shown before results arrive.
        clearDiscoveryData();

        if (mSpeakersFound.isEmpty()) showSearchingForSpeakers();
        startDeviceScan();
    }

    private void startDeviceScan() {
        // The emulator preference switches to Wi-Fi discovery. stopDeviceScan makes the same
        // choice, so start and stop act on the same discoverer.
        IDiscoverer discoverer = Prefs.get().isEmulatorEnabled() ? WiFiDiscoverer.getInstance() : BLEDiscoverer.getInstance();
        // A search that is already running is not restarted. Its results are replayed instead, and
        // no timers are started, so a lone speaker can be shown at once because the autoconnect
        // field may be null.
        if (discoverer.isSearching()) {
            // A search is already running, so report the devices it has found so far
            for (DiscoveryInfo discoveryInfo : discoverer.getFoundDevices()) {
                processFoundDevice((GenericDiscoveryInfo) discoveryInfo);
            }
            onSpeakersUpdated();
        } else {
            discoverer.beginDeviceSearch();
            startAutoconnectTimer();
            startScanTimeoutTimer();
        }
    }

    private void stopDeviceScan() {
        if (Prefs.get().isEmulatorEnabled()) {
            if (WiFiDiscoverer.getInstance().isSearching()) WiFiDiscoverer.getInstance().stopDeviceSearch();
        } else {
            if (BLEDiscoverer.getInstance().isSearching()) BLEDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    private void onSpeakersUpdated() {
        if (mSpeakerSelectedByUser) return;

        // Example: one speaker is found 1 s into a scan while the timer is pending, so searching
        // stays on and the timeout restarts. At 4 s the timer fires and nulls itself, and this
        // runs again to show that speaker. A connected device takes precedence over the list
        // entry.
        if (hasUnknownSppConnectedDevice() || (mSpeakersFound.size() == 1 && hasAutoconnectTimerEnded())) {

            Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
            if (connectedDevice != null) {
                processConnectedSpeaker(connectedDevice);
            } else {
                showSingleBLESpeaker(mSpeakersFound.get(0));
            }

            stopScanTimeoutTimer();
        } else if (mSpeakersFound.size() > 1) {
            // With two or more speakers, the list is shown and the timeout is stopped, so the
            // screen stays on the list.
            NJCEventBus.get().post(new FoundMultipleSpeakerEvent());
            showSpeakersFound(mSpeakersFound);
            stopScanTimeoutTimer();
        } else {
            // This also covers an empty list after a device is lost, which restarts the 15 s
            // window.
            showSearchingForSpeakers();
            startScanTimeoutTimer();
        }
    }

    /**
     * Invoked when a device has been discovered and is now connected.  It doesn't matter what its
     * connection type is; this method should find the model and color so they can be displayed
     * in the UI before prompting the user to continue.
     */
    private void processConnectedSpeaker(Device device) {
        // The timeout is stopped first so "no speaker found" cannot replace the speaker about to
        // be shown.
        stopScanTimeoutTimer();

        // Hardware info is read only if the device supports the DeviceInfo feature. When it is
        // unsupported, or the read fails, the fixed color 261 and model 6 are passed with the same
        // SPP and known flags.
        if (device.isFeatureSupported(Features.DeviceInfo.ID)) {
            device.getHardwareInfo()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(hi -> showSpeakerFound(hi.getColor(),
                            hi.getModel(),
                            device.getConnection().getConnectionType() == ConnectionType.SPP,
                            DeviceChronicler.get().isDeviceKnown(device.getAddress())
                    ), e -> {
                        FireLog.e(this, e, "Failed to read speaker hardware info.");
                        showSpeakerFound(261,
                                6,
                                device.getConnection().getConnectionType() == ConnectionType.SPP,
                                DeviceChronicler.get().isDeviceKnown(device.getAddress())
                        );
                    });
        } else {
            showSpeakerFound(261, 6,
                    device.getConnection().getConnectionType() == ConnectionType.SPP,
                    DeviceChronicler.get().isDeviceKnown(device.getAddress())
            );
        }
    }

    /**
     * Invoked when a BLE device has been discovered but is not connected.
     */
    private void showSingleBLESpeaker(GenericDiscoveryInfo info) {
        // Stored so that pressing Continue pairs this advertised speaker.
        mInfo = info;
        showSpeakerFound(info, DeviceChronicler.get().isDeviceKnown(mInfo.getAddress()));
    }

    private void fillDiscoveryInfoFromSpeaker(Device device) {
        // Builds pairing info from the connected device, using the same fixed color 261 and model
        // 6 as the fallback in processConnectedSpeaker. The remaining constructor arguments are
        // literals.
        mInfo = new GenericDiscoveryInfo(device.getConnection().getConnectionType(), device.getAddress(),
                261, 6, DeviceModelID.getName(6),
                System.currentTimeMillis(), true, 1);
    }

    private boolean hasAutoconnectTimerEnded() {
        // Also true before any timer was started, and after stopAutoconnectTimer.
        return mAutoconnectTimer == null;
    }

    private void startAutoconnectTimer() {
        // Runs on the UI scheduler. The field is cleared before re-evaluating, so
        // hasAutoconnectTimerEnded already reports true inside that call.
        mAutoconnectTimer = Observable.timer(SINGLE_SPEAKER_AUTO_SELECT_DELAY, TimeUnit.MILLISECONDS, SchedulerProvider.get().ui())
                .subscribe( c -> {
                            mAutoconnectTimer = null;
                            onSpeakersUpdated();
                        }
                );
    }

    private void stopAutoconnectTimer() {
        if (mAutoconnectTimer != null) {
            mAutoconnectTimer.unsubscribe();
            mAutoconnectTimer = null;
        }
    }

    private void startScanTimeoutTimer() {
        // Restarts rather than stacks, so only one timeout is ever pending and each call opens a
        // fresh 15 s window.
        stopScanTimeoutTimer();
        mScanTimeoutTimer = Observable.timer(NO_SPEAKER_FOUND_TIMEOUT_INTERVAL, TimeUnit.MILLISECONDS, SchedulerProvider.get().ui())
                .subscribe( c -> {
                    // On expiry, discovery is stopped, then the no-speaker screen is shown if a
                    // view is still attached.
                    stopDeviceScan();
                    if (mView != null) {
                        FireLog.i(this, "Speaker count found during scan: %d", mSpeakersFound.size());
                        mView.showNoSpeakerFound();
                    }
                });
    }

    private void stopScanTimeoutTimer() {
        if (mScanTimeoutTimer != null) {
            mScanTimeoutTimer.unsubscribe();
            mScanTimeoutTimer = null;
        }
    }

    private void showLocationServicesDeniedNoSpeakerConnected() {
        if (mView != null) mView.showDeniedLocationNoSpeakerConnected();
    }

    private void showSpeakerFailedToConnect() {
        if (mView != null) mView.showSpeakerFailedToConnect();
    }

    private void showSpeakerFound(int color, int model, boolean isSppDevice, boolean isKnown) {
        if (mView != null) mView.showSpeakerFound(color, model, isSppDevice, isKnown);
    }

    private void showSpeakerFound(GenericDiscoveryInfo info, boolean isKnown) {
        if (mView != null) mView.showSpeakerFound(info, isKnown);
    }

    private void showSpeakersFound(List<GenericDiscoveryInfo> found) {
        if (mView != null) mView.showSpeakersFound(found);
    }

    private void showSearchingForSpeakers() {
        if (mView != null) mView.showSearchingSpeakers();
    }

    private boolean isSppDevice(String address) {
        MAC mac = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
        // Returns false when the SPP discoverer has no connected device.
        return mac != null && address.equals(mac.getAddress());
    }

    private boolean hasUnknownSppConnectedDevice() {
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        // True only for a connected device that is on SPP by the MAC check and not yet known. Such
        // a device is shown at once without waiting for the autoconnect delay.
        return connectedDevice != null && isSppDevice(connectedDevice.getAddress()) &&
                !DeviceChronicler.get().isDeviceKnown(connectedDevice.getAddress());
    }

    // ---- End private methods ---

}
