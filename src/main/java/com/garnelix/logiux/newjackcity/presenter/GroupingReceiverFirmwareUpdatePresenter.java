/*
 * Drives the receiver firmware update screen as a small state machine over State, with each show*
 * method setting the state and then updating the view if one is attached. onStart registers for
 * Centurion bus events and adopts the connected receiver whose address matches mAddress, then asks
 * it to check for an OTA update. OTA status events all pass through onOTAInfoChanged: a new
 * version leads to a battery check and an automatic install, and installing disconnects the
 * receiver, runs a progress countdown, then a restarting delay, a BLE scan and a reconnect
 * timeout. On reconnect the reported firmware version is compared with mNewVersion to decide
 * success or failure. The battery poll and the OTA-failed timer are stopped in onStop and re-armed
 * on the next onStart through the mResume flags.
 */
package com.garnelix.logiux.newjackcity.presenter;

import android.os.SystemClock;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.analytics.IntroReconnectionResult;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ReconnectionFailedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSelectionRequestedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.utils.AnalyticsUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IFirmwareUpdateView;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.device.OTAStatus;
import com.garnelix.ue.centurion.device.WifiConnectionStatus;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.devicedata.HardwareInfo;
import com.garnelix.ue.centurion.devicedata.OTAInfo;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverConnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.ReceiverFoundEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.grouping.ReceiverManager;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.PermissionUtils;
import com.garnelix.ue.centurion.utils.Utils;
import com.garnelix.ue.centurion.utils.VersionUtils;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * This {@link GroupingReceiverFirmwareUpdatePresenter} presents the UI required during a receiver firmware update.
 *
 * <p>
 * Depending on the state this view can be in multiple different states (see {@link State} for a complete list)
 * When the receiver is connected, it performs an OTACheck immediately
 */
public class GroupingReceiverFirmwareUpdatePresenter extends Presenter<IFirmwareUpdateView>
        implements IFirmwareUpdatePresenter {

    /**
     * Error codes are only forwarded to the view through showUpdateFailed and
     * showUpdateFailedAgain; the presenter never branches on them.
     */
    public static final int ERROR_GENERAL = 0;
    public static final int ERROR_LOW_BATTERY = 1;
    public static final int ERROR_INITIATE_OTA_FAIL = 2;
    public static final int ERROR_DOWNLOAD_FAIL = 3;
    public static final int ERROR_SIGNATURE_FAIL = 4;
    public static final int ERROR_CONNECTION_FAIL = 5;
    public static final int ERROR_WIFI_DISCONNECTED = 6;

    /**
     * Cap for the install progress value, so the countdown never reports a finished install by
     * itself.
     */
    private static final int MAX_DISPLAY_INSTALL_PERCENTAGE = 99;
    /**
     * Added to the device's install estimate to form mEstimatedInstallTime, which is logged but
     * does not drive any timer.
     */
    private static final int ESTIMATED_REBOOT_TIME_IN_SEC = 40;
    /**
     * Added to the raw estimate to set how many one-second ticks the install progress reporter
     * runs.
     */
    private static final int REBOOT_DELAY_SEC = 10;
    /**
     * Wait after entering RESTARTING before scanning for the rebooted receiver and arming the
     * OTA-failed timer.
     */
    private static final int REBOOT_SCAN_DELAY_SEC = 20;
    /**
     * Period in milliseconds of the low-battery poll; the first reading comes one full period
     * after the timer starts, not at once.
     */
    private static final long CHECK_BATTERY_STATUS_INTERVAL = 10 * 1000;  // 10 seconds
    /**
     * isBatteryLevelAccepted needs strictly more than this, so a level of 20 is rejected and 21 is
     * accepted.
     */
    private static final int REQUIRED_BATTERY_LEVEL_FOR_OTA = 20;
    /**
     * Delay of the OTA-failed timer, after which a BLE reconnect is retried or the install is
     * reported as timed out.
     */
    private static final int OTA_REBOOT_TIMEOUT_SEC = 30;

    /**
     * Subscription of the battery poll; null whenever no poll is running.
     */
    private Subscription mCheckBatteryStatusTimer = null;

    /**
     * These are the different states that the {@link GroupingReceiverFirmwareUpdatePresenter}
     * can represent.
     */
    private enum State {
        /**
         * INSTALLING and RESTARTING together count as installing, which blocks back navigation and
         * keeps the screen open when the receiver disconnects.
         */
        UP_TO_DATE, CHECKING_FOR_UPDATE, DOWNLOADING, UPDATE_AVAILABLE, INSTALLING,
        LOW_BATTERY, CHARGING, UPDATE_FAILED, INSTALL_TIMEOUT, WIFI_RECONNECT, RESTARTING, UPDATE_SUCCESSFUL
    }

    /**
     * Receiver address; connect, disconnect, found and network events for any other address are
     * ignored.
     */
    private String mAddress;

    /**
     * Version string set from the NEW_FIRMWARE_AVAILABLE param; null means no update is known, and
     * an install attempt then reports ERROR_DOWNLOAD_FAIL.
     */
    private String mNewVersion = null;

    /**
     * Written only through setState; network status events act only while this is
     * CHECKING_FOR_UPDATE.
     */
    private State mCurrentState = State.CHECKING_FOR_UPDATE;

    /**
     * Last hardware info read; onHelpAfterError falls back to BROOKLYN while it is null.
     */
    private HardwareInfo mSpeakerHardwareInfo;
    /**
     * Connected receiver or null, kept in step by the connect and disconnect events and by
     * checkConnectedDevice.
     */
    private Device mDevice;

    /**
     * Reset to 0 once the battery level is accepted and set again when INSTALLING is reported.
     */
    private int mEstimatedInstallTime;

    /**
     * elapsedRealtime stamps where 0 means not yet set, so only the first DOWNLOADING and the
     * first NEW_FIRMWARE_AVAILABLE set them.
     */
    private long mStartDownloadTime;
    private long mEndDownloadTime;
    /**
     * Makes CHECK_FAIL alternate: the first failure schedules a retry, and the next one shows the
     * Wi-Fi reconnect screen and clears the flag.
     */
    private boolean mAttemptRetry;

    /**
     * Filled asynchronously by updateFirmwareVersion; canSkipOta returns false while it is still
     * null.
     */
    private String mCurrentVersion;
    /**
     * Set after the first failure shown with a view attached; later failures may then use
     * showUpdateFailedAgain.
     */
    private boolean mUpdateFailedBefore;
    /**
     * Becomes true once the BLE fallback is used and is passed on in FirmwareUpdateFinishedEvent
     * when the user skips.
     */
    private boolean skipBTPairingAfterOTAFinished;
    /**
     * Subscription of the OTA-failed timer; null when the timer is not armed.
     */
    private  Subscription mInstallTimeoutTimer = null;
    /**
     * Both resume flags are written in onStop and consumed and cleared in the next onStart.
     */
    private boolean mResumeBatteryStatusTimer;
    private boolean mResumeOTAFailedTimer;

    /**
     * @param address the address of the receiver
     */
    public GroupingReceiverFirmwareUpdatePresenter(String address) {
        // The address must be non-null here; checkNotNull throws a NullPointerException otherwise.
        mAddress = Preconditions.checkNotNull(address);
    }

    /**
     * Register event bus & check for connected receiver
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registered first so events that follow the device lookup reach the @Subscribe handlers.
        CenturionEventBus.get().register(this);

        // Adopts a receiver that connected while the presenter was stopped; otherwise mDevice
        // becomes null.
        checkConnectedDevice();

        // While installing, a connected receiver has its OTA info read once and run through
        // onOTAInfoChanged instead of starting a new check.
        if (isInstalling()) {
            if (getDevice() != null) {
                updateHardwareInfo();
                updateFirmwareVersion();
                updateOTAInfo();

                if (mView != null) {
                    mView.setFinishButtonText(ConnectionType.BLE);
                }
            } else {
                // With no receiver during an install, a scan is started so a ReceiverFoundEvent
                // can lead to a reconnect.
                startReceiverScan();
            }
        } else {
            // Outside an install, a check starts only when a device is present; otherwise it
            // starts later in onDeviceConnected.
            if (getDevice() != null) {
                updateHardwareInfo();
                updateFirmwareVersion();
                initiateOTACheck();
            }
        }

        // The battery poll reads from the device, so it resumes only when one is present; the
        // OTA-failed timer resumes only while the receiver is still absent.
        if (mResumeBatteryStatusTimer && getDevice() != null) {
            startBatteryStatusCheckTimer();
        }
        if (mResumeOTAFailedTimer && getDevice() == null) {
            startOTAFailedTimer();
        }
        // Cleared so a later onStart does not resume timers that were not running at the last
        // stop.
        mResumeBatteryStatusTimer = false;
        mResumeOTAFailedTimer = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        CenturionEventBus.get().unregister(this);

        // The flags must be captured before the stop calls below, because those unsubscribe and
        // null both fields.
        mResumeBatteryStatusTimer = mCheckBatteryStatusTimer != null && !mCheckBatteryStatusTimer.isUnsubscribed();
        mResumeOTAFailedTimer = mInstallTimeoutTimer != null && !mInstallTimeoutTimer.isUnsubscribed();
        stopBatteryStatusCheckTimer();
        stopOTAFailedTimer();

        // The scan is stopped only when BLE is supported and a search is running.
        if (ConnectionUtils.isBLESupported() && BLEDiscoverer.getInstance().isSearching()) {
            BLEDiscoverer.getInstance().stopDeviceSearch();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerConnected(ReceiverConnectedEvent event) {
        // mDevice is set before onDeviceConnected because that path reads it through getDevice.
        if (event.device.getAddress().equals(mAddress)) {
            mDevice = event.device;
            onDeviceConnected(event.device.getConnection().getConnectionType());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerDisconnected(ReceiverDisconnectedEvent event) {
        // Cleared first so nothing afterwards uses a device that is gone.
        if (event.address.equals(mAddress)) {
            mDevice = null;
            onDeviceDisconnected(event.connectionType);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerFound(ReceiverFoundEvent event) {
        // Found events for other addresses are dropped here and checked again in onDeviceFound.
        if (event.address.equals(mAddress)) {
            onDeviceFound(event);
        }
    }

    /**
     * @param address address of the receiver that the update UI is linked to
     */
    public void setAddress(String address) {
        // Unlike the constructor this does not check for null; mDevice is re-evaluated against the
        // new address.
        mAddress = address;
        checkConnectedDevice();
    }

    public String getAddress() {
        return mAddress;
    }

    public Device getDevice() {
        return mDevice;
    }

    private void checkConnectedDevice() {
        Device connectedDevice = ReceiverManager.getInstance().getConnectedDevice();
        // mDevice is adopted only when the manager's connected device has this address; a
        // different receiver leaves it null.
        if (connectedDevice != null && connectedDevice.getAddress().equals(mAddress)) {
            mDevice = ReceiverManager.getInstance().getConnectedDevice();
        } else {
            mDevice = null;
        }
    }

    private void startReceiverScan() {
        // Starts a new search when none runs; when a search runs but is not a receiver search, it
        // swaps in the receiver filter and clears the found list.
        if (!BLEDiscoverer.getInstance().isSearching()) {
            FireLog.i(this, "starting receiver scan");
            BLEDiscoverer.BLEScanFilter bleSCanFilter = new BLEDiscoverer.BLEScanFilter(2);
            BLEDiscoverer.getInstance().beginDeviceSearch(bleSCanFilter);
        } else if (!BLEDiscoverer.getInstance().isReceiverSearching()) {
            FireLog.i(this, "changing receiver scan filter");
            BLEDiscoverer instance = BLEDiscoverer.getInstance();
            BLEDiscoverer.BLEScanFilter scanFilter = new BLEDiscoverer.BLEScanFilter(2);
            instance.setScanFilter(scanFilter);
            instance.clearFoundDevices();
        }
    }

    @Override
    public boolean shouldPreventBackNavigation() {
        //Don't allow the user to go back while installing
        if (isInstalling() && mView != null) {
            mView.showBackNavigationAlert();
        }
        return isInstalling();
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        // Read by onDeviceDisconnected, so a disconnect closes the view unless an install is in
        // progress.
        return isInstalling();
    }

    @Override
    public void onInstallUpdatePressed() {
        // With no known version or no device, the result is an ERROR_DOWNLOAD_FAIL screen instead
        // of an install.
        if (mNewVersion == null || getDevice() == null) {
            showUpdateFailed(ERROR_DOWNLOAD_FAIL);
            return;
        }
        // INSTALLING is set before startUpdate so its error handler sees the install in progress.
        showInstalling();
        startUpdate(mNewVersion);
    }

    @Override
    public void onHelpAfterError() {
        if (mView != null) {
            // Falls back to BROOKLYN while hardware info has not been read.
            mView.showHelp(mSpeakerHardwareInfo != null ? mSpeakerHardwareInfo.getModel() : DeviceModelID.BROOKLYN);
        }
    }

    @Override
    public void onTryAgainAfterError() {
        // Without a device only the checking screen is shown, and the check itself starts when a
        // ReceiverConnectedEvent arrives.
        showCheckingForUpdate();
        if (getDevice() != null) {
            initiateOTACheck();
        }
    }

    @Override
    public void onSkipAfterError() {
        if (mView != null) {
            mView.showSkipUpdatePrompt();
        }
    }

    @Override
    public void onSkipUpdateConfirmed() {
        //  post an event if a user wants to skip the OTA.
        NJCEventBus.get().post(new FirmwareUpdateFinishedEvent(getDevice(), skipBTPairingAfterOTAFinished));
    }

    private void onDeviceConnected(ConnectionType connectionType) {
        // A connection during INSTALLING, RESTARTING or INSTALL_TIMEOUT is treated as the
        // post-install reconnect; any other connection starts a fresh check.
        FireLog.i(this, "Device connected via %s", connectionType.toString());
        if (isInstalling() || getState() == State.INSTALL_TIMEOUT) {
            onSpeakerReconnected();
        } else {
            updateHardwareInfo();
            updateFirmwareVersion();
            initiateOTACheck();
        }
        // Any successful connection cancels a pending OTA-failed timer.
        stopOTAFailedTimer();
    }

    public void onDeviceFound(ReceiverFoundEvent event) {

        // The scan is stopped before connecting to the found receiver. A failed connect records
        // ERROR_CENTPP_FAIL in analytics and, where BLE is supported, falls back to
        // tryConnectUsingBle.
        if (shouldHandleDeviceFound(event)) {

            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
            //  connect to the receiver, falling back to a BLE scan if the connection fails
            ReceiverManager.getInstance().connectToReceiver(event.address)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(device -> FireLog.i(this, "Device Connected"),
                            error -> {
                                AnalyticsManager.get().eventIntroRebootReconnect(IntroReconnectionResult.ERROR_CENTPP_FAIL);
                                if (ConnectionUtils.isBLESupported()) {
                                    tryConnectUsingBle();
                                }
                            });
        }
    }

    private boolean shouldHandleDeviceFound(ReceiverFoundEvent event) {
        // Compared against the address current at the time the event arrives, which setAddress may
        // have changed.
        return event.address.equals(getAddress());
    }

    private void tryConnectUsingBle() {
        // Re-scans and arms the 30-second timer. When that timer fires with BLE, a view and all
        // permissions, it calls this method again, so the cycle repeats until a connection stops
        // the timer or showInstallTimeout ends it.
        skipBTPairingAfterOTAFinished = true;
        startReceiverScan();

        //  see if the flow in OTA failed
        startOTAFailedTimer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
        if (event.device.getAddress().equals(mAddress)) {
            FireLog.d(this, "NetworkStatusChangeEvent = " + WifiConnectionStatus.getName(event.status));
            // Only acts during a check: status 0 is shown as ERROR_WIFI_DISCONNECTED, and any
            // other status starts the OTA check again.
            if (mCurrentState == State.CHECKING_FOR_UPDATE) {
                if (event.status == 0) {
                    showUpdateFailed(ERROR_WIFI_DISCONNECTED);
                } else {
                    initiateOTACheck();
                }
            }
        }
    }

    @Override
    public void onWifiChangePressed() {
        // The receiver address goes with the event so the Wi-Fi selection applies to this
        // receiver.
        NJCEventBus.get().post(new WifiSelectionRequestedEvent(getAddress()));
    }

    private String getCurrentVersion() {
        return mCurrentVersion;
    }

    private void updateFirmwareVersion() {
        // Callers must ensure a device is present. The result arrives asynchronously, so
        // mCurrentVersion, and with it canSkipOta, keeps its previous value until then.
        getDevice().getFirmwareRevision()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(versionInt -> {
                    FireLog.i(this, "Firmware version: %s", versionInt);
                    mCurrentVersion = versionInt;
                }, error -> FireLog.e(this, error, "Failed to load speakers OTA info."));
    }

    private void updateHardwareInfo() {
        // Stores hardware info for help and colours the view; if the read fails the view receives
        // a fixed fallback colour value instead.
        getDevice().getHardwareInfo()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(speakerHardwareInfo -> {
                    mSpeakerHardwareInfo = speakerHardwareInfo;

                    if (mView != null) {
                        mView.updateSpeakerColor(speakerHardwareInfo.getColor());
                    }
                }, error -> {
                    FireLog.e(this, error, "Failed to read speaker hardware info.");
                    if (mView != null) {
                        mView.updateSpeakerColor(261);
                    }
                });
    }

    private void initiateOTACheck() {
        // A null device does nothing. Success only moves to the checking screen, since the outcome
        // arrives later as OTA status events; an error shows ERROR_INITIATE_OTA_FAIL.
        Device device = getDevice();

        if (device != null) {
            device.initiateOTACheck()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            v -> {
                                FireLog.i(this, "Starting initiate OTA check.");
                                showCheckingForUpdate();
                            }, error -> {
                                FireLog.e(this, error, "Failed to start initiate OTA check.");
                                showUpdateFailed(ERROR_INITIATE_OTA_FAIL);
                            }
                    );
        }
    }

    private void startUpdate(final String newVersion) {
        Device device = getDevice();
        // The device is captured once, so the error check below tests the same connection even
        // after a disconnect event clears mDevice. Callers must ensure it is non-null.
        device.installOTA()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                // Only once the receiver has dropped the link to install is the error expected.
                .onErrorResumeNext(e ->
                        isInstalling() && !device.getConnection().isConnected() ? Observable.just(null) : Observable.error(e)
                ).subscribe(
                        v -> {
                            // Observable.just(null) from the resume branch also lands here, so the
                            // start analytics are recorded when the dropped link ends the call.
                            AnalyticsManager.get()
                                    .eventFirmwareUpdateStart(new Date(), mCurrentVersion, mNewVersion, mView.isOnboardingFlow());
                            FireLog.i(this, "Started speaker OTA update to version %s.", newVersion);
                        }, error -> {
                            FireLog.e(this, error, "Failed to start speaker OTA update.");
                            // Any other error, or an error while no longer installing, ends in a
                            // general failure.
                            showUpdateFailed(ERROR_GENERAL);
                        }
                );
    }

    private void onOTAInfoChanged(OTAInfo otaInfo) {
        // Every OTA status, whether pushed via OTAStatusEvent or read once through updateOTAInfo,
        // is dispatched here; statuses not listed are ignored.
        FireLog.i(this, "OTA Status - (%s), (%s)", otaInfo.getStatus(), OTAStatus.getName(otaInfo.getStatus()));
        switch (otaInfo.getStatus()) {

            case OTAStatus.FIRMWARE_UP_TO_DATE:
                onFirmwareUpToDate();
                break;

            case OTAStatus.CHECKING_FOR_UPDATE:
                // During an install, check and download statuses are ignored so the install screen
                // is not replaced.
                if (!isInstalling()) {
                    showCheckingForUpdate();
                }
                break;

            case OTAStatus.DOWNLOADING:
                if (!isInstalling()) {
                    // Only the first DOWNLOADING sets the start stamp; later ones keep it.
                    if (mStartDownloadTime == 0) {
                        mStartDownloadTime = SystemClock.elapsedRealtime();
                    }

                    showDownloading();
                }
                break;

            case OTAStatus.NEW_FIRMWARE_AVAILABLE:
                if (!isInstalling()) {
                    // The param is turned into the version string later compared with the
                    // reconnected firmware revision.
                    mNewVersion = VersionUtils.versionToString(otaInfo.getParam());
                    FireLog.i(this, "Found new firmware version: %s", mNewVersion);

                    if (mEndDownloadTime == 0) {
                        mEndDownloadTime = SystemClock.elapsedRealtime();
                    }

                    // A device must be present here. A level above 20 installs at once through
                    // onUpdateAvailableAndReady; otherwise, or when the read fails, the
                    // low-battery screen and poll start.
                    getDevice().getBatteryStatus()
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(
                                    batteryStatus -> {
                                        if (isBatteryLevelAccepted(batteryStatus)) {
                                            mEstimatedInstallTime = 0;
                                            onUpdateAvailableAndReady();
                                        } else {
                                            startBatteryNeedsCharging();
                                        }
                                    }, error -> {
                                        //  start battery needs chrging if reading battery failed
                                        FireLog.e(this, error, "Failed to get real battery status.");
                                        startBatteryNeedsCharging();
                                    }
                            );
                }
                break;

            case OTAStatus.INSTALLING:
                // Utils.getByteFromInt extracts the estimate in seconds from the param. For
                // example, an estimate of 50 gives mEstimatedInstallTime 90, while the progress
                // reporter runs 50 + 10 = 60 ticks.
                int estimatedTime = Utils.getByteFromInt(otaInfo.getParam(), 3);
                mEstimatedInstallTime = estimatedTime + ESTIMATED_REBOOT_TIME_IN_SEC;

                FireLog.i(this, "Estimated time to complete OTA process %d", mEstimatedInstallTime);

                //Disconnect the device and state business logic will pick up disconnect event
                if (getDevice() != null) {
                    // The scan is stopped before the receiver is dropped. The disconnect result is
                    // ignored; the ReceiverDisconnectedEvent that follows clears mDevice, and the
                    // view stays open while the state counts as installing.
                    if (ConnectionUtils.isBLESupported() && BLEDiscoverer.getInstance().isSearching()) {
                        BLEDiscoverer.getInstance().stopDeviceSearch();
                    }
                    ReceiverManager.getInstance().disconnectDevice(getDevice())
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(device1 -> {

                            }, error -> {

                            });
                }

                showInstalling();
                startInstallProgressReporter(estimatedTime);
                break;

            case OTAStatus.CHECK_FAIL:
                // The download-fail analytics event is skipped when the param is 2.
                if (otaInfo.getParam() != 2) {
                    FireLog.i(this, "OTAStatus error, check fail, OTA Server Down");
                    AnalyticsManager.get().eventFirmwareUpdateCompleted(
                            getDownloadTime(), mCurrentVersion, mNewVersion, "Download fail", mView.isOnboardingFlow());
                }

                if (!mAttemptRetry) {
                    // mAttemptRetry is set only when the 2-second timer fires, so a second
                    // CHECK_FAIL arriving before then schedules another retry.
                    Observable.timer(2, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe(aLong -> {
                        initiateOTACheck();
                        mAttemptRetry = true;
                    });
                } else {
                    FireLog.i(this, "OTAStatus error, check fail, Not Connected");

                    showWiFiReconnect();
                    mAttemptRetry = false;
                }
                break;

            case OTAStatus.DOWNLOAD_FAIL:
                FireLog.i(this, "OTAStatus error, download fail");
                // Shown regardless of the current state, even during an install.
                showUpdateFailed(ERROR_DOWNLOAD_FAIL);
                break;

            case OTAStatus.VALIDATION_FAIL:
                FireLog.i(this, "OTAStatus error, Validation Failed.");
                // A param of 0 skips analytics; any other value is turned into the failure message
                // by AnalyticsUtils.
                if (otaInfo.getParam() != 0) {
                    AnalyticsManager.get().eventFirmwareUpdateCompleted(
                            getDownloadTime(), mCurrentVersion, mNewVersion,
                            AnalyticsUtils.getOTAValidationFailedMessage(otaInfo.getParam()), mView.isOnboardingFlow());
                }
                showUpdateFailed(ERROR_SIGNATURE_FAIL);
                break;

            case OTAStatus.LOW_BATTERY:
                FireLog.i(this, "OTAStatus error, Low battery");

                // Low battery is ignored during an install and after a successful update.
                if (!isInstalling() && getState() != State.UPDATE_SUCCESSFUL) {
                    startBatteryNeedsCharging();
                }
                break;

            case OTAStatus.NOT_CONNECTED:
                // Only logged; the state does not change.
                FireLog.i(this, "OTAStatus error, Not Connected");
                break;
        }
    }

    private void onFirmwareUpToDate() {
        // UP_TO_DATE after RESTARTING or UPDATE_SUCCESSFUL means the install worked and is shown
        // as success; in any other state it is a plain up-to-date result.
        if (getState() != State.RESTARTING && getState() != State.UPDATE_SUCCESSFUL) {
            showUpToDate();
        } else {
            showUpdateSuccessful();
        }
    }

    private void updateOTAInfo() {
        // One-shot read that goes through the same dispatcher as pushed status events; a device
        // must be present.
        getDevice().getOTAInfo()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(otaInfo -> {
                    FireLog.i(this, "OTA status: %s", OTAStatus.sNameMap.get(otaInfo.getStatus()));
                    onOTAInfoChanged(otaInfo);
                }, error -> FireLog.e(this, error, "Failed to load speakers OTA info."));
    }

    private void onUpdateAvailableAndReady() {
        // An accepted battery level leads straight to the install path with no user confirmation.
        onInstallUpdatePressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOTAStatus(OTAStatusEvent event) {
        onOTAInfoChanged(event.mOTAInfo);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryStatus(BatteryStatusChangedEvent event) {
        // Only toggles between LOW_BATTERY and CHARGING; the event leaves every other state
        // unchanged.
        if (isBatteryCharging(event.batteryStatus)) {
            if (getState() == State.LOW_BATTERY) {
                showBatteryCharging();
            }
        } else {
            if (getState() == State.CHARGING) {
                showBatteryNeedsToCharge();
            }
        }
    }

    private boolean isInstalling() {
        return mCurrentState == State.INSTALLING || mCurrentState == State.RESTARTING;
    }

    private void setState(State state) {
        mCurrentState = state;
    }

    private State getState() {
        return mCurrentState;
    }

    private void onSpeakerReconnected() {
        // Reached on a reconnect during an install or after INSTALL_TIMEOUT, and compares the
        // revision string with mNewVersion. On a match it records analytics, sets the OTA install
        // mode, turns on remote power when supported and off, then calls onFirmwareUpToDate, which
        // shows success from RESTARTING but plain up-to-date from INSTALL_TIMEOUT.
        FireLog.i(this, "Speaker reconnected after firmware install");

        updateHardwareInfo();

        //Update the UI to reflect new firmware version
        getDevice().getFirmwareRevision()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(firmwareVersion -> {
                    //Compare currentVersion and mNewVersion
                    if (mNewVersion.equals(firmwareVersion)) {
                        AnalyticsManager.get().eventFirmwareUpdateCompleted(
                                getDownloadTime(), mCurrentVersion, firmwareVersion, null, mView.isOnboardingFlow());
                        AnalyticsManager.get().registerLastOTASuccesfullUpdate(new Date());
                        AnalyticsManager.get().eventIntroRebootReconnect(IntroReconnectionResult.SUCCESS);

                        // The outcome of setting the install mode is only logged and does not
                        // affect the flow.
                        getDevice().setOTAInstallMode(1)
                                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                .subscribe(v -> FireLog.i(this, "Firmware auto update in manual mode"),
                                        error -> FireLog.e(this, error, "Firmware auto update failed to set ota mode"));

                        if (getDevice().isFeatureSupported(Features.RemotePowerSet.ID)) {
                            // The filter drops the value when remote power on is already enabled,
                            // so setBLERemoteOn(true) runs only when it is off.
                            getDevice().getBLERemoteOn()
                                    // check if remote power on feature is not enabled yet
                                    .filter(aBoolean -> !aBoolean)
                                    // enable remote power on
                                    .flatMap(aBoolean -> getDevice().setBLERemoteOn(true))
                                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                    .subscribe(
                                            v -> FireLog.i(this, "success enable remote power on"),
                                            error -> FireLog.i(this, "unable to set remote power on feature")
                                    );
                        }

                        FireLog.i(this, "Firmware versions match: %s", firmwareVersion);

                        onFirmwareUpToDate();
                    } else {
                        // A mismatch, such as a revision still at the old version, ends in a
                        // general failure.
                        FireLog.e(this, "Current Firmware Version, %s did not match firmware_available version, %s.",
                                firmwareVersion, mNewVersion);
                        showUpdateFailed(ERROR_GENERAL);
                    }
                }, error -> {
                    // A failed read goes to the Wi-Fi reconnect screen, which also shows a general
                    // failure when a view is attached.
                    FireLog.e(this, error, "Could not get the firmware version.");
                    showWiFiReconnect();
                });
    }

    private void showCheckingForUpdate() {
        // Each show* method sets the state even with no view attached, so onStart and back
        // navigation see the right state later.
        setState(State.CHECKING_FOR_UPDATE);
        if (mView != null) {
            mView.showCheckingForUpdate();
        }
    }

    private void showDownloading() {
        setState(State.DOWNLOADING);
        if (mView != null) {
            mView.showDownloading();
        }
    }

    private void showInstalling() {
        setState(State.INSTALLING);
        if (mView != null) {
            mView.showInstalling();
        }
    }

    private void showRestarting() {
        setState(State.RESTARTING);
        if (mView != null) {
            mView.showRestarting();
        }
    }

    private void showUpToDate() {
        setState(State.UP_TO_DATE);
        if (mView != null) {
            mView.showUpToDate();
        }
    }

    private void showWiFiReconnect() {
        // With a view attached, showUpdateFailed then overwrites the state with UPDATE_FAILED;
        // WIFI_RECONNECT remains only when no view is attached.
        setState(State.WIFI_RECONNECT);
        if (mView != null) {
            mView.showWiFiReconnect();
            showUpdateFailed(ERROR_GENERAL);
        }
    }

    private void showUpdateAvailable() {
        setState(State.UPDATE_AVAILABLE);
        if (mView != null) {
            mView.showUpdateAvailable();
        }
    }

    private void showUpdateSuccessful() {
        // The finish button is updated along with the success screen.
        setState(State.UPDATE_SUCCESSFUL);
        if (mView != null) {
            mView.showUpdateSuccessful();
            mView.setFinishButtonText(ConnectionType.BLE);
        }
    }

    private void showBatteryNeedsToCharge() {
        setState(State.LOW_BATTERY);
        if (mView != null) {
            mView.showBatteryNeedsToCharge();
        }
    }

    private void showBatteryCharging() {
        setState(State.CHARGING);
        if (mView != null) {
            mView.showBatteryCharging();
        }
    }

    private void showUpdateFailed(int errorType) {
        // The first failure shows showUpdateFailed; later ones show showUpdateFailedAgain only
        // when canSkipOta is true. The flag is set only while a view is attached.
        setState(State.UPDATE_FAILED);
        if (mView != null) {
            if (mUpdateFailedBefore && canSkipOta()) {
                mView.showUpdateFailedAgain(errorType);
            } else {
                mView.showUpdateFailed(errorType);
            }
            mUpdateFailedBefore = true;
        }
    }

    private void showInstallTimeout() {
        // With BLE, the state becomes INSTALL_TIMEOUT so a later connection still runs
        // onSpeakerReconnected. Without BLE, the state is marked successful and
        // ReconnectionFailedEvent is posted for others to handle.
        if (ConnectionUtils.isBLESupported()) {
            setState(State.INSTALL_TIMEOUT);
            if (mView != null) {
                mView.showUpdateFailed(ERROR_GENERAL);
            }
        } else {
            setState(State.UPDATE_SUCCESSFUL);
            NJCEventBus.get().post(new ReconnectionFailedEvent());
        }
    }

    private void showInstallingProgress(int percentage) {
        // Ticks are ignored outside INSTALLING, so after RESTARTING or a failure the countdown no
        // longer updates the view.
        if (getState() != State.INSTALLING) {
            return;
        }
        if (mView != null) {
            mView.showInstallingProgress(percentage);
        }
    }

    private int getDownloadTime() {
        int downloadTimeSec = 0;

        // Returns 0 unless both stamps are set; otherwise milliseconds are truncated to seconds,
        // for example 17500 − 5000 = 12500 ms gives 12.
        if ((mEndDownloadTime != 0) && (mStartDownloadTime != 0)) {
            //download time in ms
            downloadTimeSec = (int) (mEndDownloadTime - mStartDownloadTime);
            // convert into sec
            downloadTimeSec /= 1000;
        }

        return downloadTimeSec;
    }

    private void startBatteryStatusCheckTimer() {
        // Any running poll is stopped first, so only one runs. The device is captured now, and
        // polling continues against it even if mDevice later changes.
        stopBatteryStatusCheckTimer();
        final Device device = getDevice();

        mCheckBatteryStatusTimer = Observable.interval(CHECK_BATTERY_STATUS_INTERVAL,
                TimeUnit.MILLISECONDS, SchedulerProvider.get().computation())
                .flatMap(n -> device.getBatteryStatus())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(
                        batteryStatus -> {
                            // An accepted level either starts the install or reports
                            // ERROR_DOWNLOAD_FAIL when no version or device is known, and both
                            // paths stop the poll.
                            if (isBatteryLevelAccepted(batteryStatus)) {
                                if (mNewVersion != null && getDevice() != null) {
                                    startUpdate(mNewVersion);
                                    showInstalling();
                                } else {
                                    showUpdateFailed(ERROR_DOWNLOAD_FAIL);
                                }
                                stopBatteryStatusCheckTimer();
                            } else if (isBatteryCharging(batteryStatus)) {
                                if (getState() == State.LOW_BATTERY) {
                                    showBatteryCharging();
                                }
                            } else {
                                if (getState() == State.CHARGING) {
                                    showBatteryNeedsToCharge();
                                }
                            }
                        }, error -> {
                            // An error ends the Rx chain, so the poll is restarted from scratch to
                            // keep checking.
                            FireLog.e(this, error, "Failed to get real battery status.");

                            // try to get battery status again on error
                            startBatteryStatusCheckTimer();
                        }
                );
    }

    private void stopBatteryStatusCheckTimer() {
        if (mCheckBatteryStatusTimer != null) {
            mCheckBatteryStatusTimer.unsubscribe();
            mCheckBatteryStatusTimer = null;
        }
    }

    private boolean isBatteryCharging(BatteryStatus batteryStatus) {
        // A charging state of 1 or 2 counts as charging; any other value does not.
        return (batteryStatus.getChargingState() == 1)
                || (batteryStatus.getChargingState() == 2);
    }

    private boolean isBatteryLevelAccepted(BatteryStatus batteryStatus) {
        // Uses the user-facing state of charge and needs strictly more than
        // REQUIRED_BATTERY_LEVEL_FOR_OTA.
        return (batteryStatus.getUserSOC() > REQUIRED_BATTERY_LEVEL_FOR_OTA);
    }

    private void startBatteryNeedsCharging() {
        // The low-battery screen is shown first; the poll then moves the state between LOW_BATTERY
        // and CHARGING until the level is accepted.
        showBatteryNeedsToCharge();
        startBatteryStatusCheckTimer();
    }

    private void startInstallProgressReporter(int delaySeconds) {
        // With n = estimate + 10, ticks 0 to n−1 arrive once a second, starting at once, and show
        // tick*100/n capped at 99. For n = 60, tick 30 shows 50 and tick 59 shows 98. After the
        // last tick, startRestartingTimer runs.
        delaySeconds += REBOOT_DELAY_SEC;
        int finalDelaySeconds = delaySeconds;

        Observable.interval(0, 1, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                .take(finalDelaySeconds)
                .subscribe(
                        aLong -> {
                            showInstallingProgress(Math.min(MAX_DISPLAY_INSTALL_PERCENTAGE, (int) (aLong * 100 / finalDelaySeconds)));
                        }, error -> {
                            //No-Op
                        }, () -> {
                            startRestartingTimer();
                        }
                );
    }

    private void startOTAFailedTimer() {
        stopOTAFailedTimer();
        // Any earlier timer is cancelled first. After 30 seconds it retries BLE when supported,
        // with a view and all permissions, and otherwise shows the install timeout.
        mInstallTimeoutTimer = Observable.timer(OTA_REBOOT_TIMEOUT_SEC, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                .subscribe(n -> {
                    if (ConnectionUtils.isBLESupported() && mView != null && arePermissionGranted()) {
                        tryConnectUsingBle();
                    } else {
                        showInstallTimeout();
                    }
                });
    }

    private boolean arePermissionGranted() {

        // Every Bluetooth permission must be granted. mView must be non-null, which the caller
        // checks earlier in its && chain.
        for (String permission :
                PermissionUtils.getBluetoothPermissions()) {
            if (!mView.arePermissionsGranted(permission)) {
                return false;
            }
        }
        return true;
    }

    private void stopOTAFailedTimer() {
        // Unsubscribing before nulling lets onStop and onDeviceConnected cancel a pending timeout.
        if (mInstallTimeoutTimer != null) {
            mInstallTimeoutTimer.unsubscribe();
            mInstallTimeoutTimer = null;
        }
    }

    private void startRestartingTimer() {
        // Does nothing if the install already ended. Otherwise it waits 20 seconds and, if still
        // installing and not yet reconnected, arms the 30-second timeout and scans. For example, a
        // 60-tick countdown is followed by 20 seconds of restarting and then up to 30 seconds of
        // scanning.
        if (isInstalling()) {
            showRestarting();

            Observable.timer(REBOOT_SCAN_DELAY_SEC, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                    .subscribe(n -> {
                        if (!isInstalling()) {
                            return;
                        }
                        //start timer to get update, if receiver is not reconnected
                        startOTAFailedTimer();
                        //  start receiver scan in background
                        startReceiverScan();
                    });
        }
   }

    @Override
    public boolean canSkipOta() {
        //  OTA can be skipped unless the current firmware is a 1.0.x version
        String versionNumber = getCurrentVersion();
        // A null version, still unread, returns false. The test is a substring match, so any
        // version string containing "1.0." is treated as not skippable.
        return versionNumber != null && !versionNumber.contains("1.0.");
    }

    private void onDeviceDisconnected(ConnectionType connectionType) {
        // Closes the screen on disconnect unless an install is in progress.
        if (!canHandleSpeakerDisconnected()) {
            closeView();
        }
    }

    @Override
    public void onFinishPressed() {
        // Finishing only closes the view; no event is posted, unlike onSkipUpdateConfirmed.
        closeView();
    }

    private void closeView() {
        // Closing is skipped when no view is attached.
        if (mView != null) {
            mView.close();
        }
    }
}
