/*
 * Walks the user through pairing a speaker over SPP, listening on the app and library event buses
 * between onStart and onStop. updateView is the one place that picks the screen state from the
 * Bluetooth state, the connected device, mAddress and mIsBluetoothSettingsOpened, and it starts or
 * stops the 10-second timeout to match. Found SPP speakers are connected to, and SPP connect
 * events record mAddress. A disconnect of that address restarts discovery unless settings are
 * open. When the timer expires it clears the settings flag and posts a troubleshooting event.
 * Continue and skip both finish by posting BluetoothPairingFinishedEvent.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.BluetoothTroubleshootingEvent;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPairingFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothStateChangedEvent;
import com.garnelix.logiux.newjackcity.presenter.IBTPairingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IBTPairingView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.DeviceConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class SppOnlyBTPairingPresenter extends Presenter<IBTPairingView> implements IBTPairingPresenter {

    /**
     * Seconds in settings or pairing before the troubleshooting event is posted.
     */
    private static final int PAIRING_TIMEOUT_IN_SEC = 10;

    /**
     * Address of the last speaker reported connected over SPP; null until the first such event.
     */
    protected String mAddress;
    /**
     * Set when settings are opened; cleared on a successful pairing or when the timer expires.
     */
    protected boolean mIsBluetoothSettingsOpened;
    protected Subscription mPairingTimeoutTimer = null;
    /**
     * Set once updateView shows paired and never reset here; canHandleSpeakerDisconnected returns
     * its negation.
     */
    protected boolean mIsSpeakerPaired = false;
    /**
     * True when, at start, the SPP-connected MAC equals the connected SPP device's address
     * ignoring case; cleared when going to settings disconnects the device.
     */
    protected boolean isAlreadyConnectedToSPP = false;

    @Override
    public void onStart() {
        super.onStart();
        NJCEventBus.get().register(this);
        CenturionEventBus.get().register(this);

        // Both branches end with the same updateView call; the else branch only additionally
        // decides isAlreadyConnectedToSPP.
        if (SPPDiscoverer.getInstance().getConnectedDeviceCount() == 0) {
            updateView(BTUtils.isBluetoothEnabled());
        } else {
            Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
            MAC connectedMAC = SPPDiscoverer.getInstance().getConnectedDeviceMAC();

            if (connectedDevice != null && connectedMAC != null && (connectedDevice.getConnection().getConnectionType
                    () == ConnectionType.SPP) && connectedMAC.getAddress().equalsIgnoreCase(connectedDevice
                    .getAddress())) {
                isAlreadyConnectedToSPP = true;
            }
            updateView(BTUtils.isBluetoothEnabled());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        NJCEventBus.get().unregister(this);
        CenturionEventBus.get().unregister(this);

        stopPairingTimeout();

        if (SPPDiscoverer.getInstance().isSearching()) {
            SPPDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    /**
     * Returns whatever device the DeviceManager has connected, independent of mAddress.
     */
    public Device getDevice() {
        return DeviceManager.getInstance().getConnectedDevice();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerConnected(DeviceConnectedEvent device) {
        // Connections of other types are ignored.
        if (device.device.getConnection().getConnectionType() == ConnectionType.SPP) {
            speakerConnected(device.device.getAddress());
        }
    }

    /**
     * Records the address and stops searching but does not refresh the view; refreshes come after
     * a successful connect in speakerFound or on a Bluetooth state change.
     */
    protected void speakerConnected(String address) {
        mAddress = address;

        if (SPPDiscoverer.getInstance().isSearching()) {
            SPPDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothStateChanged(BluetoothStateChangedEvent event) {
        updateView(event.isEnabled);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerFound(DeviceFoundEvent speakerFound) {
        speakerFound(speakerFound.discoveryInfo);
    }

    protected void speakerFound(IDiscoveryInfo speakerInfo) {
        if (speakerInfo.getConnectionType() == ConnectionType.SPP) {
            // The search stops so only the first SPP speaker found gets a connection attempt. A
            // successful connect refreshes the view, and an error restarts the search.
            SPPDiscoverer.getInstance().stopDeviceSearch();

            DeviceManager.getInstance()
                         .connectToDevice(speakerInfo)
                         .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                         .subscribe(device -> {
                             // The refresh reads the current Bluetooth state rather than assuming
                             // it is on.
                             updateView(BTUtils.isBluetoothEnabled());
                         }, error -> SPPDiscoverer.getInstance().beginDeviceSearch());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerDisconnected(DeviceDisconnectedEvent deviceDisconnectedEvent) {
        speakerDisconnected(deviceDisconnectedEvent.address);
    }

    protected void speakerDisconnected(String address) {
        // Only a disconnect of the tracked address restarts the search, and not while the user is
        // in settings.
        if (mAddress != null && mAddress.equals(address) && !mIsBluetoothSettingsOpened) {
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }

            SPPDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    @Override
    public void onGoToSettingsPressed() {
        // The flag is set first, so disconnect events caused by the disconnect below do not
        // restart the search in speakerDisconnected.
        mIsBluetoothSettingsOpened = true;
        stopPairingTimeout();
        AnalyticsManager.get().eventIntroBTPairingStart();

        if (getDevice() != null) {
            // The disconnect result is ignored, and settings open without waiting for it.
            DeviceManager.getInstance()
                         .disconnectDevice(getDevice(), null)
                         .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                         .subscribe(device -> {
                             // Nothing to do here.
                         }, error -> {
                             // Nothing to do here.
                         });

            isAlreadyConnectedToSPP = false;
        }

        mView.openBluetoothSettings();
    }

    @Override
    public void onContinuePressed() {
        donePairing();
    }

    /**
     * Does nothing; skipping ends pairing only through onSkipPressed.
     */
    @Override
    public void onSkipConfirmed() {
    }

    protected void donePairing() {
        NJCEventBus.get().post(new BluetoothPairingFinishedEvent());
    }

    @Override
    public void onPairAfterPrompt() {
        mView.openBluetoothSettings();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when the view reports Bluetooth paired and the connected device is on
        // SPP.
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();

        return (mView.isBluetoothPaired() && (connectedDevice != null) &&
                connectedDevice.getConnection().getConnectionType() == ConnectionType.SPP);
    }

    @Override
    public void onSkipPressed() {
        donePairing();
    }

    @Override
    public void onHelpPressed() {
        NJCEventBus.get().post(new AllSpeakerModelsHelpEvent());
    }

    @Override
    public void onRetryPressed() {
        // Returns to the instructions without touching the timer or the search.
        mView.showInstructions();
        mView.hideSkipButton();
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        // Once paired, disconnects are reported as not handled here.
        return !mIsSpeakerPaired;
    }

    /**
     * Runs on the UI thread and checks in order. Bluetooth off shows instructions and stops the
     * timer. No device restarts the SPP search. A tracked address connected over SPP shows paired.
     * Otherwise, pairing with a timer is shown if the settings were opened, and instructions if
     * not.
     */
    protected void updateView(boolean bluetoothTurnedOn) {
        if (mView == null) {
            return;
        }

        mView.runOnUIThread(() -> {
            Device connectedDevice = getDevice();
            if (!bluetoothTurnedOn) {
                mView.showInstructions();
                stopPairingTimeout();
            } else if (connectedDevice == null) {
                if (SPPDiscoverer.getInstance().isSearching()) {
                    SPPDiscoverer.getInstance().stopDeviceSearch();
                }

                SPPDiscoverer.getInstance().beginDeviceSearch();

                if (mIsBluetoothSettingsOpened) {
                    mView.showPairing();
                    startPairingTimeout();
                } else {
                    mView.showInstructions();
                    stopPairingTimeout();
                }
            } else if (mAddress != null && BTUtils.isSPPSpeakerConnected(mAddress)) {
                if (mIsBluetoothSettingsOpened) {
                    // The flag is cleared here, so success analytics are recorded at most once per
                    // trip to settings.
                    mIsBluetoothSettingsOpened = false;
                    AnalyticsManager.get().eventIntroBTPairingSuccess();
                }

                mView.showPaired();
                mIsSpeakerPaired = true;
                stopPairingTimeout();
            } else if (mIsBluetoothSettingsOpened) {
                mView.showPairing();
                startPairingTimeout();
            } else {
                mView.showInstructions();
                stopPairingTimeout();
            }
        });
    }

    protected void startPairingTimeout() {
        // On expiry the flag is cleared, so the next updateView shows instructions instead of
        // pairing. An already running timer is kept, so it stays cancellable.
        if (mPairingTimeoutTimer != null && !mPairingTimeoutTimer.isUnsubscribed()) {
            return;
        }
        mPairingTimeoutTimer = Observable.timer(PAIRING_TIMEOUT_IN_SEC, TimeUnit.SECONDS, SchedulerProvider.get()
                                                                                                          .ui())
                                         .subscribe(dontCare -> {
                                             mIsBluetoothSettingsOpened = false;
                                             NJCEventBus.get().post(new BluetoothTroubleshootingEvent());
                                         });
    }

    protected void stopPairingTimeout() {
        // Setting the field to null lets startPairingTimeout start a fresh timer.
        if (mPairingTimeoutTimer != null) {
            mPairingTimeoutTimer.unsubscribe();
            mPairingTimeoutTimer = null;
        }
    }
}
