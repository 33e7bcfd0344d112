/*
 * Drives a screen that gets the speaker connected over SPP before moving on to Wi-Fi or Alexa
 * setup. updateUI picks one of three outcomes from the current device and the
 * mIsReturningFromBluetoothSettings flag: send the user to the system Bluetooth settings, show
 * progress under a 10-second timeout, or show success. The flag is set whenever Bluetooth settings
 * are opened and cleared once progress or success is shown. Because of it, the first onStart after
 * the user comes back restarts the SPP search instead of reopening settings. Discovery connects to
 * the first SPP result, the SPP connect callback records the new address and refreshes the UI, and
 * donePairing posts the event that matches the screen type given at construction.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSettingsSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSettingSelectedEvent;
import com.garnelix.logiux.newjackcity.presenter.ISecureSPPPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.ISecureSPPView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.MAC;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class SecureSPPPresenter extends DeviceDependentPresenter<ISecureSPPView> implements ISecureSPPPresenter {

    /**
     * Screen types compared in donePairing; any other value makes donePairing post nothing.
     */
    public static final int SCREEN_WIFI_SETTINGS = 1;
    public static final int SCREEN_ALEXA_SETTINGS = 2;

    /**
     * Seconds before showPairingTimeoutError is shown.
     */
    private static final int PAIRING_TIMEOUT_IN_SEC = 10;
    private int screenType;

    /**
     * True from opening Bluetooth settings until the first progress or success step after
     * returning. While set, updateUI searches instead of reopening settings, and
     * onDeviceDisconnected does not restart the search.
     */
    protected boolean mIsReturningFromBluetoothSettings;
    /**
     * Handle of the running timeout, or null when none; startPairingTimeout replaces it and
     * stopPairingTimeout clears it.
     */
    protected Subscription mPairingTimeoutTimer = null;

    /**
     * Constructor.
     *
     * @param screenType Type of settings screen.
     * @param address    ID of the speaker.
     */
    public SecureSPPPresenter(int screenType, String address) {
        super(address);
        this.screenType = screenType;
    }

    @Override
    public void onStart() {
        super.onStart();
        updateUI();
    }

    /**
     * Example: onStart after returning from settings with no device sees the flag true, so it
     * restarts the search, shows progress, clears the flag and starts the timer. A later updateUI
     * that still finds no device then sends the user to settings again.
     */
    private void updateUI() {
        if (mView == null) {
            return;
        }

        Device connectedDevice = getDevice();

        if (connectedDevice == null) {
            if (mIsReturningFromBluetoothSettings) {
                // Stopping before beginning restarts a search that may already be running.
                SPPDiscoverer.getInstance().stopDeviceSearch();
                SPPDiscoverer.getInstance().beginDeviceSearch();
                mView.showProgress(true);
                mIsReturningFromBluetoothSettings = false;
                startPairingTimeout();
            } else {
                onGoToSettingsPressed();
                stopPairingTimeout();
            }

            return;
        }

        // A device already connected over SPP counts as success whatever the flag says.
        if (connectedDevice.getConnection().getConnectionType() == ConnectionType.SPP) {
            stopPairingTimeout();
            mIsReturningFromBluetoothSettings = false;
            mView.showSuccess();

            return;
        }

        // A device on another connection type, when not returning from settings, goes through
        // onGoToSettingsPressed, which disconnects it first.
        if (!mIsReturningFromBluetoothSettings) {
            onGoToSettingsPressed();

            return;
        }

        // Returning from settings with a non-SPP device: wait for the SPP link under the timeout,
        // leaving the flag set.
        mView.showProgress(true);
        startPairingTimeout();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelled so the timeout cannot fire while the screen is stopped.
        stopPairingTimeout();
    }

    @Override
    protected void onDeviceFound(IDiscoveryInfo discoveryInfo) {
        // Non-SPP discoveries are ignored, and the connect outcome is not handled here; an SPP
        // connection is picked up in onDeviceConnected.
        if (discoveryInfo.getConnectionType() == ConnectionType.SPP) {
            SPPDiscoverer.getInstance().stopDeviceSearch();

            DeviceManager.getInstance().connectToDevice(discoveryInfo)
                         .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                         .subscribe(device -> {
                             // Nothing to do here.
                         }, error -> {
                             // Nothing to do here.
                         });
        }
    }

    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        if (connectionType == ConnectionType.SPP) {
            // The tracked address is replaced by that of the device now connected over SPP, which
            // can differ from the address passed to the constructor.
            mAddress = DeviceManager.getInstance().getConnectedDevice().getAddress();

            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }

            updateUI();
        }
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        // While the user is away in settings no search is started; otherwise any disconnection
        // restarts the SPP search so the speaker can be found again.
        if (!mIsReturningFromBluetoothSettings) {
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }

            SPPDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    @Override
    public void onGoToSettingsPressed() {
        // Three paths lead from here. With no device, settings open directly. With a device, it is
        // made discoverable and disconnected. If the phone's SPP link MAC then matches the
        // speaker's address, ignoring case, an SPP connect is requested; otherwise settings open.
        // An error anywhere in the chain also opens settings.
        stopPairingTimeout();
        AnalyticsManager.get().eventIntroBTPairingStart();

        if (BLEDiscoverer.getInstance().isSearching()) {
            BLEDiscoverer.getInstance().stopDeviceSearch();
        }

        if (getDevice() == null) {
            mIsReturningFromBluetoothSettings = true;
            if (mView != null) {
                mView.setFlag(true);
                mView.openBluetoothSettings();
            }

            return;
        }

        DisconnectionInstructions disconnectionInstructions = new DisconnectionInstructions(true);

        // The address is captured before the disconnect so that the later comparison uses this
        // speaker's address.
        final String address = getDevice().getAddress();

        getDevice().setDeviceDiscoverable()
                   .flatMap(__ -> DeviceManager.getInstance()
                                               .disconnectDevice(getDevice(), disconnectionInstructions))
                   .flatMap(device -> {
                       // Reconnect over SPP if the phone is still connected to this speaker
                       final MAC connectedMAC =
                               SPPDiscoverer.getInstance().getConnectedDeviceMAC();

                       if (connectedMAC != null && connectedMAC.getAddress().equalsIgnoreCase(address)) {
                           final MAC deviceMAC =
                                   SPPDiscoverer.getInstance().getConnectedDeviceMAC();
                           DeviceManager.getInstance()
                                        .connectToDevice(ConnectionType.SPP, deviceMAC.toString());
                       } else {
                           mIsReturningFromBluetoothSettings = true;
                           if (mView != null) {
                               mView.setFlag(true);
                               mView.openBluetoothSettings();
                           }
                       }

                       // The emitted value is ignored by the subscriber.
                       return Observable.just(false);
                   })
                   .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                   .subscribe(success -> {
                       // Nothing to do here.
                   }, error -> {
                       // The error path ends the same way as a MAC mismatch: the flag is set and
                       // settings are opened.
                       mIsReturningFromBluetoothSettings = true;
                       if (mView != null) {
                           mView.setFlag(true);
                           mView.openBluetoothSettings();
                       }
                   });
    }

    @Override
    public void onRetryPressed() {
        // Retry runs the same path as the settings button.
        onGoToSettingsPressed();
    }

    @Override
    public void onHelpPressed() {
        // With the flag cleared, the next updateUI does not restart the search. Instead it goes
        // through onGoToSettingsPressed, unless the device is already on SPP.
        mIsReturningFromBluetoothSettings = false;

        NJCEventBus.get().post(new AllSpeakerModelsHelpEvent());
    }

    @Override
    public void donePairing() {
        // Only the two screen constants post an event; both pass the current device along.
        if (screenType == SCREEN_ALEXA_SETTINGS) {
            NJCEventBus.get().post(new AlexaSettingsSelectedEvent(getDevice(), true));
        } else if (screenType == SCREEN_WIFI_SETTINGS) {
            NJCEventBus.get().post(new WifiSettingSelectedEvent(getDevice()));
        }
    }

    /**
     * Starts the pairing timeout that shows the pairing timeout error when it expires.
     */
    @Override
    public void startPairingTimeout() {
        // A previous timer is cancelled first, so only the latest one can fire.
        stopPairingTimeout();
        mPairingTimeoutTimer = Observable.timer(PAIRING_TIMEOUT_IN_SEC, TimeUnit.SECONDS, SchedulerProvider.get()
                                                                                                          .ui())
                                         .subscribe(dontCare -> {
                                             if (mView != null) {
                                                 mView.showPairingTimeoutError();
                                             }
                                         });
    }

    /**
     * Stops the pairing timeout timer.
     */
    @Override
    public void stopPairingTimeout() {
        if (mPairingTimeoutTimer != null) {
            mPairingTimeoutTimer.unsubscribe();
            mPairingTimeoutTimer = null;
        }
    }
}
