package com.garnelix.logiux.newjackcity.presenter.impl;

import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.BluetoothTroubleshootingEvent;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AllSpeakerModelsHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPairingFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothStateChangedEvent;
import com.garnelix.logiux.newjackcity.presenter.IBTPairingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IBTPairingView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * Guides pairing through the system BT settings. It connects over BLE, makes the device
 * discoverable and waits for an SPP link to the address. If pairing takes too long, it offers
 * troubleshooting.
 */
public class BTPairingPresenter extends DeviceDependentPresenter<IBTPairingView> implements IBTPairingPresenter {

    /**
     * Pairing timeout in seconds. If we don't succeed pairing within specified time we offer
     * troubleshooting for BT pairing.
     */
    private static final int PAIRING_TIMEOUT_IN_SEC = 10;

    /**
     * Auto-connect delay in seconds.
     */
    private static final int AUTOCONNECT_DELAY_IN_SEC = 2;

    /**
     * Null or unsubscribed whenever no timeout is running.
     */
    private Subscription mPairingTimeoutTimer = null;
    private boolean mIsBluetoothSettingsOpened;
    /**
     * Once true it stays true for this presenter, so later disconnects are left to other handlers.
     */
    private boolean mIsSpeakerPaired = false;

    public BTPairingPresenter(@NonNull String address) {
        super(Preconditions.checkNotNull(address));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Second bus, carrying app events such as Bluetooth state changes.
        NJCEventBus.get().register(this);

        //Trigger view update
        updateView(BTUtils.isBluetoothEnabled());
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
        stopPairingTimeout();

        // Stops any scan this presenter started, so it does not outlive the screen.
        if (BLEDiscoverer.getInstance().isSearching()) {
            BLEDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothStateChanged(BluetoothStateChangedEvent event) {
        updateView(event.isEnabled);
    }

    @Override
    protected void onDeviceFound(IDiscoveryInfo discoveryInfo) {

        // SPP discovery only triggers a recheck of the pairing state. It never starts a
        // connection.
        if (discoveryInfo.getConnectionType() == ConnectionType.SPP) {

            // For every Classic BT discovering event, we perform device state check.
            // Such approach may conflict with user interaction with system BT settings
            updateView(BTUtils.isBluetoothEnabled());

        } else if (getDevice() == null) {

            // Scanning of BLE devices should be stopped to move device in CONNECTING status
            BLEDiscoverer.getInstance().stopDeviceSearch();
            // Connect to device using discovery event
            DeviceManager.getInstance().connectToDevice(discoveryInfo)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(device -> {

                        // We have to wait device connection and only afterwards
                        // proceed with view update flow
                        updateView(BTUtils.isBluetoothEnabled());

                    }, error -> BLEDiscoverer.getInstance().beginDeviceSearch());
        }
    }

    @CallSuper
    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        super.onDeviceDisconnected(connectionType);

        // Treat this as speaker has switched to pairing mode, and just turned off much earlier
        // after we opened BT system settings
        if (!mIsBluetoothSettingsOpened) {
            // Restarting: a running search is stopped first, then a fresh one begins.
            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
            BLEDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    /*
     * BTPairingView events
     */

    @Override
    public void onGoToSettingsPressed() {
        // Set first, so the disconnect requested below is not treated by onDeviceDisconnected as
        // the speaker turning off.
        mIsBluetoothSettingsOpened = true;
        stopPairingTimeout();
        AnalyticsManager.get().eventIntroBTPairingStart();

        // Since everything is ready for pairing via native system BT settings
        // we have to move device in discoverable mode, and then disconnect it
        if (getDevice() != null) {
            getDevice().setDeviceDiscoverable()
                    .flatMap(pairableFlag ->
                            DeviceManager.getInstance().disconnectDevice(getDevice(), null))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(disconnected -> {
                        //Consider BLE device was disconnected from Environment
                    }, error -> {});
        }

        // Settings open immediately. The discoverable and disconnect requests finish
        // asynchronously.
        mView.openBluetoothSettings();
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        return !mIsSpeakerPaired;
    }

    @Override
    public void onContinuePressed() {
        donePairing();
    }

    private void donePairing() {
        NJCEventBus.get().post(new BluetoothPairingFinishedEvent());
    }

    @Override
    public void onPairAfterPrompt() {
        mView.openBluetoothSettings();
    }

    @Override
    public boolean onBackPressed() {
        Device connectedDevice = DeviceManager.getInstance().getConnectedDevice();
        // True when nothing is connected or the link is BLE, false for any other connection type.
        return connectedDevice == null || connectedDevice.getConnection()
                                                         .getConnectionType() == ConnectionType.BLE;
    }

    @Override
    public void onSkipPressed() {
        mView.showSkipPairingConfirmation();
    }

    @Override
    public void onSkipConfirmed() {
        donePairing();
    }

    @Override
    public void onHelpPressed() {
        NJCEventBus.get().post(new AllSpeakerModelsHelpEvent());
    }

    @Override
    public void onRetryPressed() {
        mView.showInstructions();
    }

    /*
     * Private utils
     */

    /**
     * Updates UI based on current state of devices(managed by {@link DeviceManager})
     *
     * @param isEnabled if true BT adapter is enabled
     */
    private void updateView(boolean isEnabled) {
        if (mView == null) {
            return;
        }
        Device device = getDevice();
        // With Bluetooth off, instructions are shown and any running timer is stopped.
        if (!isEnabled) {
            mView.showInstructions();
            stopPairingTimeout();
        } else {
            if (device == null) {
                // A running scan is stopped before connecting directly to the address over BLE.
                if (BLEDiscoverer.getInstance().isSearching()) {
                    BLEDiscoverer.getInstance().stopDeviceSearch();
                }
                // Automatically connect to BLE device by address.
                DeviceManager
                        .getInstance()
                        .connectToDevice(ConnectionType.BLE, getAddress())
                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                        .subscribe(connectedDevice -> {
                                    // Re-resolves mDevice before updating again, so the device
                                    // branch can be taken.
                                    checkConnectedDevice();
                                    //Trigger view update again to have newest device connection info
                                    updateView(true);
                                },
                                error -> BLEDiscoverer.getInstance().beginDeviceSearch());
                // The UI state is chosen immediately while the connect attempt is still running.
                if (mIsBluetoothSettingsOpened) {
                    mView.showPairing();
                    startPairingTimeout();
                } else {
                    mView.showInstructions();
                    stopPairingTimeout();
                }
            } else {
                // Paired means an SPP link to this address exists. A BLE link alone does not
                // count.
                if (BTUtils.isSPPSpeakerConnected(getAddress())) {
                    if (mIsBluetoothSettingsOpened) {
                        // Cleared, so the success event is reported once per visit to settings.
                        mIsBluetoothSettingsOpened = false;
                        AnalyticsManager.get().eventIntroBTPairingSuccess();
                    }
                    mView.showPaired();
                    mIsSpeakerPaired = true;
                    stopPairingTimeout();
                } else {
                    if (mIsBluetoothSettingsOpened) {
                        mView.showPairing();
                        startPairingTimeout();
                    } else {
                        mView.showInstructions();
                        stopPairingTimeout();
                    }
                }
            }
        }
    }

    private void startPairingTimeout() {
        // Keep the already running timer so it stays cancellable
        if (mPairingTimeoutTimer != null && !mPairingTimeoutTimer.isUnsubscribed()) {
            return;
        }
        // After 10 s on the UI scheduler, the view is closed and troubleshooting is requested.
        mPairingTimeoutTimer = Observable.timer(PAIRING_TIMEOUT_IN_SEC, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe(tick -> {
            if (mView != null) {
                mView.close();
            }
            NJCEventBus.get().post(new BluetoothTroubleshootingEvent());
        });
    }

    private void stopPairingTimeout() {
        Subscription timer = mPairingTimeoutTimer;
        if (timer != null) {
            timer.unsubscribe();
            // Nulled, so the next startPairingTimeout creates a fresh timer.
            mPairingTimeoutTimer = null;
        }
    }
}
