/*
 * Drives the AVS settings screen for the speaker at one address. It reads the speaker's AVS client
 * state to choose between the logged-in and intro views, starts sign-in, and pushes the resulting
 * ID and refresh token to the speaker. Sign-out logs out and then erases the client ID. When the
 * speaker is on BLE and its beacon version lacks BLE encryption support, sign-in first moves the
 * link to SPP, and the isWaitingForSPPConnection flag ties onSignInPressed, the connect and
 * disconnect callbacks and the SPP error path together during that switch. Any work with the
 * speaker needs mDevice, which the base class fills from the currently connected device.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.support.annotation.NonNull;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceAuthData;
import com.garnelix.logiux.newjackcity.avs.AlexaDeviceConstants;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaThingsToAskAlexaEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ConnectSPPEvent;
import com.garnelix.logiux.newjackcity.helper.InternetConnectionHelper;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.presenter.IAlexaSettingsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IAlexaSettingsView;
import com.garnelix.ue.avs.auth.AlexaDeviceInfoProvider;
import com.garnelix.ue.avs.tools.AVSPrefs;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.AVSClientStatus;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.MAC;

import rx.Observable;

public class AlexaSettingsPresenter extends DeviceDependentPresenter<IAlexaSettingsView> implements IAlexaSettingsPresenter {

    /**
     * Indicates a mode where we're connecting to device using SPP and it doesn't matter in which
     * mode the device is. So we have to wait until SPP connection is established and then process
     * further.
     */
    private boolean isWaitingForSPPConnection;

    public AlexaSettingsPresenter(@NonNull String address) {
        super(address);
    }

    /*
        IPresenter implementation
     */
    @Override
    public void onStart() {
        // super.onStart registers for device events and resolves mDevice, so it must run before
        // refreshAlexaLoginStatus, which does nothing while mDevice is null.
        super.onStart();
        refreshAlexaLoginStatus();
        // Hide speaker language
        mView.hideAlexaLanguage();
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        // While waiting for SPP, a disconnect is the expected drop of the BLE link caused by
        // establishSPPConnection, so the screen stays open. Any other disconnect of this speaker
        // closes the screen.
        if (!isWaitingForSPPConnection) {
            closeView();
        }
    }

    /*
         IAlexaSettingsPresenter implementation
     */
    private void refreshAlexaLoginStatus() {
        // Any state other than SIGNED_OUT counts as logged in, and a failed query shows the intro
        // view as if signed out. With no device the view is left unchanged.
        if (getDevice() != null) {
            getDevice().getAVSClientState()
                    .subscribe(result ->
                                    updateProfileUI(result != AVSClientStatus.SIGNED_OUT),
                            error -> updateProfileUI(false));
        }
    }

    @Override
    public void onAmazonLoginSuccess(String refreshToken, String avsID) {
        // Without a device the tokens cannot be stored, so the failure goes through
        // onAmazonLoginError and is logged and shown like any other login error.
        if (getDevice() == null) {
            onAmazonLoginError(new IllegalStateException("No speaker connected"));
            return;
        }
        // concat subscribes to setAVSID first and to setAVSRefreshToken only after that completes,
        // so the ID reaches the speaker before the token. Each emitted result calls
        // updateProfileUI(true). An error from either call stops the chain and shows the intro
        // view.
        Observable.concat(
                getDevice().setAVSID(avsID),
                getDevice().setAVSRefreshToken(refreshToken))
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(result -> {

                    FireLog.i(this, "Success sending refresh  token to speaker");
                    updateProfileUI(true);

                }, error -> {
                    FireLog.e(this, error, "error setting refresh token to speaker");
                    if (mView != null) {
                        mView.showErrorToast("Problem with login to Amazon.");
                        updateProfileUI(false);
                    }
                });
        // Posted at once, without waiting for the speaker writes above to finish.
        openThingsToAskAlexa(true);
    }

    private void openThingsToAskAlexa(boolean showThingsToAsk) {
        // The request goes out on NJCEventBus instead of to the view. The flag is true after a
        // successful login and false when the user picks the item.
        NJCEventBus.get().post(new AlexaThingsToAskAlexaEvent(showThingsToAsk));
    }

    @Override
    public void onAmazonLoginError(Exception ex) {
        FireLog.e(this, ex, "Problem with login to Amazon.");
        if (mView != null) {
            mView.showErrorToast("Problem with login to Amazon.");
        }
    }

    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        // Only an SPP connection made while the flag is set resumes sign-in. The flag is cleared
        // first, so later SPP connects of this speaker do nothing here. Scanning restarts because
        // establishSPPConnection stopped both discoverers.
        if (connectionType == ConnectionType.SPP && isWaitingForSPPConnection) {
            isWaitingForSPPConnection = false;
            mView.dismissProgressDialog();
            startScan();
            signIn();
        }
    }

    @Override
    public void onAmazonLoginCancel() {
        updateProfileUI(false);
    }

    @Override
    public void onSignInPressed() {

        // The beacon version comes from the stored record for this address. Together with the
        // connection type, it decides whether BLE can carry the sign-in.
        int version = DeviceChronicler.get().getDeviceRec(getAddress()).getBleBeaconVersion();
        if (mView == null || getDevice() == null) {
            return;
        }

        // For example, a speaker on BLE whose version fails isBLEEncryptionSupported takes the SPP
        // path. The same speaker on SPP, or on BLE with a supporting version, goes straight to
        // signIn.
        if (getDevice().getConnection().getConnectionType() == ConnectionType.BLE &&
                !ConnectionUtils.isBLEEncryptionSupported(version)) {
            // The switch only works when the phone already has a Classic link to this speaker;
            // otherwise the user is asked to pair first.
            if (isClassicConnected()) {
                mView.showProgressDialog();
                establishSPPConnection(getDevice().getAddress());
                // This keeps the screen open through the BLE disconnect caused by the switch and
                // lets the following SPP connect resume signIn.
                isWaitingForSPPConnection = true;
            } else {
                mView.showBTPairAlert();
            }

        } else {
            signIn();
        }
    }

    private boolean isClassicConnected() {
        MAC sppAddress = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
        // The MACs are compared case-insensitively, so the same address in upper or lower case
        // still matches.
        if (sppAddress != null && getDevice().getAddress().equalsIgnoreCase(sppAddress
                .getAddress())) {
            return true;
        }
        return false;
    }


    /**
     * Stops both BLE and SPP discovery, drops the current connection, then opens SPP to the
     * address. Success needs no handling here because the new link arrives through
     * onDeviceConnected.
     */
    private void establishSPPConnection(String address) {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        BLEDiscoverer.getInstance().stopDeviceSearch();
        SPPDiscoverer.getInstance().stopDeviceSearch();
        DisconnectionInstructions instructions = new DisconnectionInstructions(true);
        // flatMap makes the SPP connect wait for the disconnect to emit. If either step fails, the
        // dialog is dismissed, scanning restarts and the flag is cleared, so later disconnects
        // close the screen again.
        DeviceManager.getInstance().disconnectDevice(device, instructions)
                .flatMap(connectedDevice -> DeviceManager.getInstance().connectToDevice(
                        ConnectionType.SPP, address))
                .subscribe(connectedDevice -> {

                }, error -> {
                    if (mView != null) {
                        mView.dismissProgressDialog();
                    }
                    startScan();
                    isWaitingForSPPConnection = false;
                });
    }

    /**
     * BLE scanning is used whenever the phone supports BLE. SPP scanning is used only without BLE
     * support and with Bluetooth on; with neither, no scan starts.
     */
    private void startScan() {
        if (ConnectionUtils.isBLESupported()) {
            if (ConnectionUtils.isBLESupported()) {
                BLEDiscoverer.getInstance().beginDeviceSearch();
            }
        } else if (BTUtils.isBluetoothEnabled()) {
            SPPDiscoverer.getInstance().beginDeviceSearch();
        }
    }

    @Override
    public void onSignOutPressed() {
        if (mView == null || getDevice() == null) {
            return;
        }

        mView.showSignOutConfirmationView();
    }

    @Override
    public void onSignOutConfirmed() {
        signOut();
    }

    @Override
    public void onThingsToAskAlexaSelected() {
        openThingsToAskAlexa(false);
    }

    private int getErrorCode(@NonNull Throwable error) {

        if (error.getCause() instanceof MessageErrorResultException) {
            MessageErrorResultException ex = (MessageErrorResultException) error.getCause();
            return ex.getErrorCode();
        }
        return 11;
    }

    @Override
    public void onDownloadAlexaAppSelected() {
        openAlexaAppInPlayMarket();
    }

    @Override
    public void onSecureAVSSigninBTConfirmation() {
        // Hands the SPP connect for this address to subscribers of NJCEventBus; this presenter
        // does not act on it itself.
        NJCEventBus.get().post(new ConnectSPPEvent(2, mAddress));
    }

    private void openAlexaAppInPlayMarket() {
        if (mView != null) {
            mView.openApp("com.amazon.dee.app");
        }
    }

    /**
     * Public so the screen can be closed from outside the class; with no view attached it does
     * nothing.
     */
    public void closeView() {
        if (mView != null) {
            mView.close();
        }
    }

    /**
     * Start AVS sign-in activity for device
     */
    private void signIn() {
        if (mView != null) {
            // Without internet the offline state is shown and no speaker data is read.
            if (InternetConnectionHelper.isInternetAvailable(NJCApplication.getInstance())) {
                // In this mode no speaker is queried: the product ID and DSN come from local
                // constants and the phone, so sign-in works even with mDevice null.
                if (Prefs.get().isAlexaWithoutSpeaker()) {

                    String productId = AlexaDeviceConstants.getProductId(0);
                    String DSN = AlexaDeviceInfoProvider.getDSN(NJCApplication.getInstance());
                    mView.showAlexaLogin(productId, DSN);

                } else if (getDevice() != null) {

                    // zip waits for both the serial number and the hardware info before building
                    // the auth data. If either fails, a connection toast is shown instead of the
                    // login view.
                    Observable.zip(
                            getDevice().getSerialNumber(),
                            getDevice().getHardwareInfo(),
                            (serialNumber, hardwareInfo) ->
                                    new AlexaDeviceAuthData(serialNumber, hardwareInfo))
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(data -> {
                                // The product ID is looked up from the model the speaker reports,
                                // and it is passed to the login view with the serial number.
                                String model = AlexaDeviceConstants.getProductId(data.hardwareInfo
                                        .getModel());
                                FireLog.i(this, "Device productId: " + model);
                                if (mView != null) {
                                    mView.showAlexaLogin(model, data.serialNumber);
                                }
                            }, error -> {
                                FireLog.e(this, error, "Can't get Device serial number or hardware info");
                                if (mView != null) {
                                    mView.showErrorToast("Check your device connection");
                                }
                            });
                }
            } else {
                mView.showInternetDisabled();
            }
        }

    }

    /**
     * Perform log out user from amazon device
     */
    private void signOut() {
        // With no device, sign-out does nothing and the screen stays as it is.
        if (getDevice() != null) {
            // logoutAVS completes before eraseClientId starts. Local account data is cleared once,
            // when both have finished.
            Observable.concat(
                    getDevice().logoutAVS(),
                    getDevice().eraseClientId())
                    .last()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(result -> {
                        // Clean local cache
                        AVSPrefs.get().clearAccountData();
                        AnalyticsManager.get().registerAmazonStatus("Logged out");

                        // After a successful sign-out the screen closes instead of switching to
                        // the intro view.
                        closeView();
                    }, error -> {
                        if (mView != null) {
                            mView.showErrorToast("Problem with log out to Amazon.");
                        }
                        // A failed sign-out returns the screen to the logged-in state, since local
                        // account data is cleared only on success.
                        updateProfileUI(true);
                    });
        }
    }

    /**
     * Update UI according to the login state
     *
     * @param isLogIn - true if logged in
     */
    private void updateProfileUI(boolean isLogIn) {

        // Async callbacks can reach this after the view is detached, so a missing view ends the
        // method quietly.
        if (mView == null) {
            return;
        }

        if (isLogIn) {
            mView.showLoggedIn();
        } else {
            mView.showAlexaIntroView();
        }

    }
}
