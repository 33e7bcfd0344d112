/*
 * Drives a speaker firmware-update screen through checking, downloading, a battery gate,
 * installing, rebooting, reconnecting and verifying the new version. OTA status arrives from
 * event-bus events and from one-off reads, and onOTAInfoChanged dispatches all of it. The show*
 * methods move mCurrentState and, when a view is attached, update the screen. During install the
 * presenter drops the link and runs a progress ticker. It then waits for the reboot and starts a
 * reconnect timeout and a device search, and may retry over BLE when the SPP transport fails.
 * onStop pauses the two Rx timers and onStart resumes them, with resume flags carrying the state
 * between the two calls.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.os.SystemClock;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.analytics.IntroReconnectionResult;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ReconnectionFailedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSelectionRequestedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IFirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.AnalyticsUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IFirmwareUpdateView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.device.OTAStatus;
import com.garnelix.ue.centurion.device.WifiConnectionStatus;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.devicedata.HardwareInfo;
import com.garnelix.ue.centurion.devicedata.OTAInfo;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.DeviceFoundEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.PermissionUtils;
import com.garnelix.ue.centurion.utils.Utils;
import com.garnelix.ue.centurion.utils.VersionUtils;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

/**
 * The view is reached through mView, which can be null between lifecycle calls, so most view calls
 * below are guarded by a null check.
 */
public class FirmwareUpdatePresenter extends DeviceDependentPresenter<IFirmwareUpdateView>
                                        implements IFirmwareUpdatePresenter {

    /**
     * Milliseconds. Observable.interval emits its first tick only after one full interval, so the
     * first battery poll happens 10 s after the timer starts, not at once.
     */
    private static final long CHECK_BATTERY_STATUS_INTERVAL = 10_000L; //10 seconds
    /**
     * Added to the device's install estimate only for the logged total; the progress ticker is fed
     * the device estimate without it.
     */
    private static final int ESTIMATED_REBOOT_TIME_IN_SEC = 40; // add an additional 40 seconds for reboot
    /**
     * Caps the shown progress so the bar never reads 100 before the restart phase begins.
     */
    private static final int MAX_DISPLAY_INSTALL_PERCENTAGE = 99;

    /**
     * Codes passed to the view's failure screens; showWiFiReconnect passes a literal 0, which is
     * this general code.
     */
    public static final int ERROR_GENERAL = 0;
    public static final int ERROR_LOW_BATTERY = 1;
    public static final int ERROR_INITIATE_OTA_FAIL = 2;
    public static final int ERROR_DOWNLOAD_FAIL = 3;
    public static final int ERROR_SIGNATURE_FAIL = 4;
    public static final int ERROR_CONNECTION_FAIL = 5;
    public static final int ERROR_WIFI_DISCONNECTED = 6;

    /**
     * Compared with a strict greater-than, so a charge of exactly 20 is rejected and 21 is
     * accepted.
     */
    private static final int REQUIRED_BATTERY_LEVEL_FOR_OTA = 20;

    /**
     * Added to the install estimate to set both the tick count and the divisor of the progress
     * ticker.
     */
    private static final int REBOOT_DELAY_SEC = 10;
    /**
     * Seconds spent in RESTARTING before the reconnect timeout is armed and the device search
     * begins.
     */
    private static final int REBOOT_SCAN_DELAY_SEC = 20;

    /**
     * How long startOTAFailedTimer waits for a reconnection before it falls back to BLE or reports
     * a timeout.
     */
    private static final int OTA_REBOOT_TIMEOUT_SEC = 30;


    /**
     * Each subscription is null whenever its timer is not running, because the stop methods null
     * them after unsubscribing.
     */
    private Subscription mCheckBatteryStatusTimer = null;
    private Subscription mInstallTimeoutTimer = null;
    /**
     * Set in onStop from whether each timer was live, then read and cleared in onStart so the
     * timers survive a stop/start cycle.
     */
    private boolean mResumeBatteryStatusTimer;
    private boolean mResumeOTAFailedTimer;

    private int mEstimatedInstallTime;

    /**
     * Elapsed-realtime timestamps where 0 means not yet recorded; each is written only once, so
     * repeated status events do not move them.
     */
    private long mStartDownloadTime;
    private long mEndDownloadTime;

    /**
     * Transport recorded when install starts; only a reconnection or discovery over this same type
     * counts as the speaker returning. tryConnectUsingBle switches it to BLE.
     */
    protected ConnectionType mSpeakerConnectionType;

    /**
     * Becomes true once the BLE fallback is taken and is then carried in every
     * FirmwareUpdateFinishedEvent this presenter posts.
     */
    private boolean skipBTPairingAfterOTAFinished;

    /**
     * INSTALLING and RESTARTING together make up "installing" in isInstalling, which gates many
     * status and navigation decisions.
     */
    private enum State {
        UP_TO_DATE,
        CHECKING_FOR_UPDATE,
        DOWNLOADING,
        UPDATE_AVAILABLE,
        INSTALLING,
        LOW_BATTERY,
        CHARGING,
        UPDATE_FAILED,
        INSTALL_TIMEOUT,
        WIFI_RECONNECT,
        RESTARTING,
        UPDATE_SUCCESSFUL
    }

    private State mCurrentState = State.CHECKING_FOR_UPDATE;

    /**
     * Null until the asynchronous read succeeds; onHelpAfterError falls back to a fixed model
     * while it is null.
     */
    private HardwareInfo mSpeakerHardwareInfo;

    /**
     * mNewVersion comes from the NEW_FIRMWARE_AVAILABLE parameter and mCurrentVersion from the
     * firmware revision read; the speaker's revision is compared with mNewVersion after reconnect.
     */
    private String mNewVersion;
    private String mCurrentVersion;

    /**
     * Set by the first failure shown with a view attached; later failures may use the "failed
     * again" screen.
     */
    private boolean mUpdateFailedBefore;
    /**
     * Allows exactly one delayed retry of a failed OTA check before the Wi-Fi reconnect screen is
     * shown.
     */
    private boolean mAttemptRetry;

    public FirmwareUpdatePresenter(String address) {
        // Guava's checkNotNull throws NullPointerException for a null address before the base
        // class sees it.
        super(Preconditions.checkNotNull(address));
    }

    /**
     * Runs on every (re)start, so it must pick up an update that was already in progress while the
     * presenter was stopped.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isInstalling()) {

            // The speaker is only treated as back if it is connected over the transport the
            // install started on. In that case hardware, version and OTA status are read again so
            // that missed events are replayed.
            if(getDevice() != null && getDevice().getConnection().getConnectionType() == mSpeakerConnectionType) {
                updateHardwareInfo();
                updateFirmwareVersion();
                updateOTAInfo();

                if (mView != null) {
                    mView.setFinishButtonText(mSpeakerConnectionType);
                }
            } else {
                // search for the speaker again after reboot
                if(ConnectionUtils.isBLESupported()) {
                    BLEDiscoverer.getInstance().beginDeviceSearch();
                } else {
                    SPPDiscoverer.getInstance().beginDeviceSearch();
                }

            }
        } else if (getDevice() != null) {
            updateHardwareInfo();
            updateFirmwareVersion();
            initiateOTACheck();
        }

        // Battery polling needs a device to query, while the reconnect timeout only makes sense
        // when the device is gone; each timer resumes only under its own condition.
        if (mResumeBatteryStatusTimer && getDevice() != null) {
            startBatteryStatusCheckTimer();
        }
        if (mResumeOTAFailedTimer && getDevice() == null) {
            startOTAFailedTimer();
        }
        // Flags are single-use; clearing them keeps a later onStart from restarting timers that
        // onStop did not record as running.
        mResumeBatteryStatusTimer = false;
        mResumeOTAFailedTimer = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must run before the stop calls below, because those unsubscribe the timers and null the
        // fields, which would make both flags false.
        mResumeBatteryStatusTimer = mCheckBatteryStatusTimer != null && !mCheckBatteryStatusTimer.isUnsubscribed();
        mResumeOTAFailedTimer = mInstallTimeoutTimer != null && !mInstallTimeoutTimer.isUnsubscribed();
        stopBatteryStatusCheckTimer();
        stopOTAFailedTimer();

        // A BLE search is stopped only in the onboarding flow, whereas an SPP search is always
        // stopped.
        if(ConnectionUtils.isBLESupported()) {
            if(BLEDiscoverer.getInstance().isSearching() && mView.isOnboardingFlow()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }
        } else {
            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }
        }
    }

    /**
     * Shows the back-navigation alert as a side effect and blocks back navigation while installing
     * or restarting.
     */
    @Override
    public boolean shouldPreventBackNavigation() {
        if (isInstalling() && mView != null) {
            mView.showBackNavigationAlert();
        }
        return isInstalling();
    }

    /**
     * While the speaker reboots its link drops on purpose, so this presenter claims the disconnect
     * only during INSTALLING or RESTARTING.
     */
    @Override
    public boolean canHandleSpeakerDisconnected() {
        return isInstalling();
    }

    /**
     * getDevice() may be null here, for example after the link dropped, and is passed on as is.
     */
    @Override
    public void onFinishPressed() {
        NJCEventBus.get().post(new FirmwareUpdateFinishedEvent(getDevice(), skipBTPairingAfterOTAFinished));
    }

    /**
     * The state is set to INSTALLING before startUpdate so that its error handler's isInstalling
     * test sees the install as started. Without a known version or device the download-failure
     * screen is shown instead.
     */
    @Override
    public void onInstallUpdatePressed() {
        if (mNewVersion != null && getDevice() != null) {
            showInstalling();
            startUpdate(mNewVersion);
        } else {
            showUpdateFailed(ERROR_DOWNLOAD_FAIL);
        }
    }

    @Override
    public void onHelpAfterError() {
        if (mView != null) {
           mView.showHelp(mSpeakerHardwareInfo != null ? mSpeakerHardwareInfo.getModel() : DeviceModelID.BROOKLYN);
        }
    }

    @Override
    public void onTryAgainAfterError() {
        // The checking screen is shown even without a device; the check itself only starts when
        // one is connected.
        showCheckingForUpdate();

        if(getDevice() != null) {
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
        NJCEventBus.get().post(new FirmwareUpdateFinishedEvent(getDevice(), skipBTPairingAfterOTAFinished));
    }

    /**
     * A connection over a different transport than the install used is only logged. A matching one
     * runs the post-install verification and cancels the reconnect timeout.
     */
    @Override
    protected void onDeviceConnected(ConnectionType type) {
        super.onDeviceConnected(type);

        FireLog.i(this, "Device connected via %s", type.toString());
        if(type == mSpeakerConnectionType) {
            onSpeakerReconnected();
            stopOTAFailedTimer();
        } else {
            FireLog.w(this, "Speaker reconnected using wrong transport");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceFound(DeviceFoundEvent event) {

        // Stops both discoverers before connecting so that no further DeviceFoundEvent for the
        // speaker triggers a second connect.
        if(shouldHandleDeviceFound(event)) {

            if (BLEDiscoverer.getInstance().isSearching()) {
                BLEDiscoverer.getInstance().stopDeviceSearch();
            }

            if (SPPDiscoverer.getInstance().isSearching()) {
                SPPDiscoverer.getInstance().stopDeviceSearch();
            }

            DeviceManager.getInstance()
                    .connectToDevice(event.discoveryInfo)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            device -> {
                                FireLog.i(this, "Device Connected with type: %s", mSpeakerConnectionType.toString());
                            },
                            throwable -> {

                                AnalyticsManager.get().eventIntroRebootReconnect(IntroReconnectionResult.ERROR_CENTPP_FAIL);

                                if (ConnectionUtils.isBLESupported() && mSpeakerConnectionType == ConnectionType.SPP) {
                                    tryConnectUsingBle();
                                } else if (mSpeakerConnectionType == ConnectionType.SPP){
                                    SPPDiscoverer.getInstance().beginDeviceSearch();
                                }
                            }
                    );
        }
    }

    /**
     * Requires the same address, the same transport as the install and the onboarding flow.
     * Outside onboarding, discovered devices are therefore left to other code.
     */
    protected boolean shouldHandleDeviceFound(DeviceFoundEvent event) {
       return event.discoveryInfo.getAddress().equals(getAddress())
                        && event.discoveryInfo.getConnectionType() == mSpeakerConnectionType
               && mView.isOnboardingFlow();
    }

    /**
     * Switching mSpeakerConnectionType to BLE means the next timeout no longer meets its SPP
     * condition and goes to showInstallTimeout, so the fallback happens at most once per SPP
     * attempt.
     */
    private void tryConnectUsingBle() {
        skipBTPairingAfterOTAFinished = true;
        mSpeakerConnectionType = ConnectionType.BLE;
        SPPDiscoverer.getInstance().stopDeviceSearch();
        BLEDiscoverer.getInstance().stopDeviceSearch();
        BLEDiscoverer.getInstance().beginDeviceSearch();
        startOTAFailedTimer();
    }

    /**
     * Only acts while CHECKING_FOR_UPDATE. A status of 0 shows the Wi-Fi-disconnected failure, and
     * any other status restarts the OTA check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
        if(event.device.getAddress().equals(mAddress)) {
            FireLog.d(this, "NetworkStatusChangeEvent = " + WifiConnectionStatus.getName(event.status));

            if(mCurrentState == State.CHECKING_FOR_UPDATE) {
                if(event.status == 0) {
                    showUpdateFailed(ERROR_WIFI_DISCONNECTED);
                } else {
                    initiateOTACheck();
                }
            }
        }
    }

    @Override
    public void onWifiChangePressed() {
        NJCEventBus.get().post(new WifiSelectionRequestedEvent(getAddress()));
    }

    private String getCurrentVersion() {
        return mCurrentVersion;
    }

    /**
     * Asynchronous, so mCurrentVersion stays null until the read returns, and canSkipOta returns
     * false until then. The caller must ensure getDevice() is non-null.
     */
    private void updateFirmwareVersion() {

        getDevice().getFirmwareRevision()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(
                        currentVersion -> {
                            FireLog.i(this, "Firmware version: %s", currentVersion);
                            mCurrentVersion = currentVersion;
                        },
                        error -> FireLog.e(this, error, "Failed to load speakers OTA info."));
    }

    /**
     * On a read error the view still gets a fixed fallback colour so the speaker image is drawn.
     */
    private void updateHardwareInfo() {

        getDevice().getHardwareInfo()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(
                        hardwareInfo -> {
                            mSpeakerHardwareInfo = hardwareInfo;
                            if (mView != null) {
                                mView.updateSpeakerColor(hardwareInfo.getColor());
                            }
                        },
                        error ->  {
                            FireLog.e(this, error, "Failed to read speaker hardware info.");
                            if (mView != null) {
                                mView.updateSpeakerColor(261);
                            }
                        });
    }

    /**
     * Does nothing without a device. Success only means the check started, and its outcome arrives
     * later as OTA status events through onOTAInfoChanged.
     */
    private void initiateOTACheck() {

        Device device = getDevice();

        if(device != null) {
            device.initiateOTACheck()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            (v) -> {
                                FireLog.i(this, "Starting initiate OTA check.");
                                showCheckingForUpdate();
                            },
                            error -> {
                                FireLog.e(this, error, "Failed to start initiate OTA check.");
                                showUpdateFailed(ERROR_INITIATE_OTA_FAIL);
                            });
        }
    }

    /**
     * Dereferences getDevice() without a null check, so callers must ensure a device is connected.
     */
    private void startUpdate(String newVersion) {

        Device device = getDevice();

        device.installOTA()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .onErrorResumeNext(
                        throwable -> {
                            // once the speaker has dropped the link to install, swallow the
                            // error; a refusal on a live link is propagated
                            return isInstalling() && !device.getConnection().isConnected()
                                    ? Observable.just(null) : Observable.error(throwable);
                        })
                .subscribe(
                        v -> {

                            // Records the transport that reconnection must later match; read after
                            // the link may already have dropped.
                            mSpeakerConnectionType = device.getConnection().getConnectionType();

                            AnalyticsManager.get().eventFirmwareUpdateStart(new Date(), mCurrentVersion, mNewVersion, mView.isOnboardingFlow());
                            FireLog.i(this,"Started speaker OTA update to version %s.", newVersion);
                        },
                        error -> {
                            FireLog.e(this, error, "Failed to start speaker OTA update.");
                            showUpdateFailed(ERROR_GENERAL);
                        });
    }

    /**
     * Every case that could pull the screen backwards is skipped while installing, because stale
     * statuses can still arrive during the reboot.
     */
    private void onOTAInfoChanged(OTAInfo info) {

        FireLog.i(this, "OTA Status - (%s), (%s)", info.getStatus(), OTAStatus.getName(info.getStatus()));

        switch (info.getStatus()) {

            case OTAStatus.FIRMWARE_UP_TO_DATE:
                onFirmwareUpToDate();
                break;
            case OTAStatus.CHECKING_FOR_UPDATE:
                if(!isInstalling()) {
                    showCheckingForUpdate();
                }
                break;
            case OTAStatus.DOWNLOADING:
                if(!isInstalling()) {
                    // Used to calculate how long it took to download the firmware.
                    if(mStartDownloadTime == 0) {
                        mStartDownloadTime = SystemClock.elapsedRealtime();
                    }

                    showDownloading();
                }
                break;
            case OTAStatus.NEW_FIRMWARE_AVAILABLE: {
                if(!isInstalling()) {
                    mNewVersion = VersionUtils.versionToString(info.getParam());
                    FireLog.i(this, "Found new firmware version: %s", mNewVersion);

                    // Used to calculate how long it took to download the firmware.
                    if(mEndDownloadTime == 0) {
                        mEndDownloadTime = SystemClock.elapsedRealtime();
                    }

                    // Battery gate. A charge above 20 shows the update as available; a lower
                    // charge or a failed read shows low battery and starts polling every 10 s.
                    getDevice().getBatteryStatus()
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(batteryStatus -> {
                                if(isBatteryLevelAccepted(batteryStatus)) {
                                    mEstimatedInstallTime = 0;
                                    onUpdateAvailableAndReady();
                                }
                                else {
                                    startBatteryNeedsCharging();
                                }
                            }, error -> {
                                FireLog.e(this, error, "Failed to get real battery status.");
                                startBatteryNeedsCharging();
                            });
                }
                break;
            }
            case OTAStatus.INSTALLING: {
                // The device's install estimate in seconds is taken from the status parameter with
                // Utils.getByteFromInt at index 3.
                int estimatedInstallTimeInSeconds = Utils.getByteFromInt(info.getParam(), 3);
                int estimatedTotalTimeInSeconds = estimatedInstallTimeInSeconds + ESTIMATED_REBOOT_TIME_IN_SEC;

                mEstimatedInstallTime = estimatedTotalTimeInSeconds;

                FireLog.i(this, "Estimated time to complete OTA process %d", estimatedTotalTimeInSeconds);

                // The speaker is about to reboot, so searching stops and the app disconnects; the
                // result and any error of the disconnect are ignored.
                Device device = getDevice();
                if(device != null) {
                    if(ConnectionUtils.isBLESupported()) {
                        if(BLEDiscoverer.getInstance().isSearching()) {
                            BLEDiscoverer.getInstance().stopDeviceSearch();
                        }
                    } else {
                        if (SPPDiscoverer.getInstance().isSearching()) {
                            SPPDiscoverer.getInstance().stopDeviceSearch();
                        }
                    }

                    DeviceManager.getInstance()
                            .disconnectDevice(getDevice(), null)
                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                            .subscribe(device1 -> {}, e -> {});
                }

                showInstalling();

                // Progress runs over the device estimate plus REBOOT_DELAY_SEC, not over the
                // logged total that includes ESTIMATED_REBOOT_TIME_IN_SEC.
                startInstallProgressReporter(estimatedInstallTimeInSeconds);
                break;
            }
            case OTAStatus.CHECK_FAIL:
                // Analytics records a download failure for every parameter value except 2.
                if(info.getParam() != 2){
                    FireLog.i(this, "OTAStatus error, check fail, OTA Server Down");
                    AnalyticsManager.get().eventFirmwareUpdateCompleted(getDownloadTime(),mCurrentVersion,mNewVersion,"Download fail", mView.isOnboardingFlow());
                }
                // mAttemptRetry is set only when the delayed retry runs. The second failure shows
                // the Wi-Fi reconnect screen and clears the flag so that a later check gets its
                // retry again.
                if(!mAttemptRetry) {
                    // retry the check once after a short delay
                    Observable.timer(2, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                            .subscribe(aLong -> {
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
                showUpdateFailed(ERROR_DOWNLOAD_FAIL);
                break;
            case OTAStatus.VALIDATION_FAIL:
                FireLog.i(this, "OTAStatus error, Validation Failed.");
                // The validation-failure analytics event is sent only for a non-zero parameter,
                // with a message derived from that parameter.
                if(info.getParam() != 0) {
                    AnalyticsManager.get().eventFirmwareUpdateCompleted(getDownloadTime(),mCurrentVersion,mNewVersion,AnalyticsUtils.getOTAValidationFailedMessage(info.getParam()), mView.isOnboardingFlow());
                }
                showUpdateFailed(ERROR_SIGNATURE_FAIL);
                break;
            case OTAStatus.LOW_BATTERY:
                FireLog.i(this, "OTAStatus error, Low battery");
                // Ignored while installing or after success, because a low-battery report at that
                // point must not replace those screens.
                if(!isInstalling() && getState() != State.UPDATE_SUCCESSFUL) {
                    startBatteryNeedsCharging();
                }
                break;
            case OTAStatus.NOT_CONNECTED:
                FireLog.i(this, "OTAStatus error, Not Connected");
                break;
        }
    }

    /**
     * After a restart, "up to date" means the install worked and success is shown; in any other
     * state it means there was nothing to install.
     */
    private void onFirmwareUpToDate() {
        if (getState() == State.RESTARTING || getState() == State.UPDATE_SUCCESSFUL) {
            showUpdateSuccessful();
        } else {
            showUpToDate();
        }
    }

    /**
     * Reads the current OTA status once and feeds it through the same dispatcher as the events;
     * onStart uses this to catch up after a stop.
     */
    private void updateOTAInfo() {

        getDevice().getOTAInfo()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(
                        info -> {
                            FireLog.i(this, "OTA status: %s", OTAStatus.sNameMap.get(info.getStatus()));
                            onOTAInfoChanged(info);
                        },
                        error -> FireLog.e(this, error, "Failed to load speakers OTA info."));
    }

    /**
     * Protected hook; subclasses can replace what happens once an update is downloaded and the
     * battery is sufficient.
     */
    protected void onUpdateAvailableAndReady() {
        showUpdateAvailable();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOTAStatus(OTAStatusEvent event) {
        onOTAInfoChanged(event.mOTAInfo);
    }

    /**
     * Only toggles between LOW_BATTERY and CHARGING; a battery event in any other state changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryStatus(final BatteryStatusChangedEvent event) {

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

    private void setState(State currentState) {
        mCurrentState = currentState;
    }

    private State getState() {
        return mCurrentState;
    }

    /**
     * Callback for when the speaker reconnects after an install
     */
    protected void onSpeakerReconnected() {
        FireLog.i(this, "Speaker reconnected after firmware install");
        updateHardwareInfo();

        getDevice().getFirmwareRevision().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(
                        s -> {
                            if (mNewVersion.equals(s)) {
                                AnalyticsManager.get().eventFirmwareUpdateCompleted(getDownloadTime(), mCurrentVersion, s, null, mView.isOnboardingFlow());
                                AnalyticsManager.get().registerLastOTASuccesfullUpdate(new Date());
                                AnalyticsManager.get().eventIntroRebootReconnect(IntroReconnectionResult.SUCCESS);

                                // Set OTA mode to manual
                                getDevice().setOTAInstallMode(1)
                                        .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                        .subscribe(
                                                v -> FireLog.i(this, "Firmware auto update in manual mode"),
                                                error -> FireLog.e(this, error, "Firmware auto update failed to set ota mode"));

                                if(getDevice().isFeatureSupported(Features.RemotePowerSet.ID)) {
                                    // Make sure remote power on is on
                                    getDevice().getBLERemoteOn()
                                            .filter(remoteOn -> !remoteOn)
                                            .flatMap(remoteOn -> getDevice().setBLERemoteOn(true))
                                            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                                            .subscribe(v -> FireLog.i(this, "success enable remote power on"), e -> FireLog.i(this, "unable to set remote power on feature"));
                                }

                                FireLog.i(this, "Firmware versions match: %s", s);
                                // Shows success only while the state is RESTARTING or
                                // UPDATE_SUCCESSFUL; otherwise the up-to-date screen appears.
                                onFirmwareUpToDate();
                            } else {
                                FireLog.e(this, "Current Firmware Version, %s did not match firmware_available version, %s.", s , mNewVersion);
                                showUpdateFailed(ERROR_GENERAL);
                            }
                        },
                        error -> {
                            FireLog.e(this, error, "Could not get the firmware version.");
                            showWiFiReconnect();
                        });
    }

    private void showCheckingForUpdate() {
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

    /**
     * With a view attached, showUpdateFailed(0) then overwrites the state with UPDATE_FAILED;
     * without a view the state stays WIFI_RECONNECT.
     */
    private void showWiFiReconnect() {
        setState(State.WIFI_RECONNECT);
        if (mView != null) {
            mView.showWiFiReconnect();
            showUpdateFailed(0);
        }
    }

    private void showUpdateAvailable() {
        setState(State.UPDATE_AVAILABLE);
        if (mView != null) {
            mView.showUpdateAvailable();
        }
    }

    protected void showUpdateSuccessful() {
        setState(State.UPDATE_SUCCESSFUL);
        if (mView != null) {
            mView.showUpdateSuccessful();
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

    /**
     * The failure counter is set only when a view is attached. The first shown failure uses the
     * normal screen, and later ones use the "again" screen when canSkipOta allows it.
     */
    private void showUpdateFailed(int errorCode) {
        setState(State.UPDATE_FAILED);
        if (mView != null) {
            if (mUpdateFailedBefore && canSkipOta()) {
                mView.showUpdateFailedAgain(errorCode);
            } else {
                mView.showUpdateFailed(errorCode);
            }
            mUpdateFailedBefore = true;
        }
    }

    /**
     * On BLE-capable phones the timeout shows a general failure. Otherwise the state becomes
     * UPDATE_SUCCESSFUL and a ReconnectionFailedEvent is posted for other code to handle.
     */
    private void showInstallTimeout() {
        if(ConnectionUtils.isBLESupported()) {
            setState(State.INSTALL_TIMEOUT);
            if (mView != null) {
                mView.showUpdateFailed(ERROR_GENERAL);
            }
        } else {
            setState(State.UPDATE_SUCCESSFUL);
            NJCEventBus.get().post(new ReconnectionFailedEvent());
        }
    }

    /**
     * Ticks arriving after the state has left INSTALLING, for example once RESTARTING has started,
     * are dropped.
     */
    private void showInstallingProgress(int progress) {
        if (getState() != State.INSTALLING) {
            return;
        }
        if (mView != null) {
            mView.showInstallingProgress(progress);
        }
    }

    /**
     * Return the download time in seconds.
     */
    private int getDownloadTime() {
        if(mEndDownloadTime != 0  && mStartDownloadTime != 0) {
            return (int) (mEndDownloadTime - mStartDownloadTime) / 1000;
        } else {
            return 0;
        }
    }

    /**
     * Restarting first prevents two pollers from running at once. The device is captured once when
     * the timer starts. An accepted level starts the install, or shows the download failure when
     * the version or device is missing, and then stops polling. A read error restarts the whole
     * timer.
     */
    private void startBatteryStatusCheckTimer() {
        stopBatteryStatusCheckTimer();

        Device device = getDevice();

        mCheckBatteryStatusTimer = Observable.interval(CHECK_BATTERY_STATUS_INTERVAL, TimeUnit.MILLISECONDS, SchedulerProvider.get().computation())
                .flatMap(aLong -> device.getBatteryStatus())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(batteryStatus -> {
                    if(isBatteryLevelAccepted(batteryStatus)){
                        if(mNewVersion != null && getDevice() != null) {
                            startUpdate(mNewVersion);
                            showInstalling();
                        } else {
                            showUpdateFailed(ERROR_DOWNLOAD_FAIL);
                        }
                        stopBatteryStatusCheckTimer();
                    } else {
                        if(isBatteryCharging(batteryStatus)) {
                            if (getState() == State.LOW_BATTERY) {
                                showBatteryCharging();
                            }
                        } else {
                            if (getState() == State.CHARGING) {
                                showBatteryNeedsToCharge();
                            }
                        }
                    }
                }, error -> {
                    FireLog.e(this, error, "Failed to get real battery status.");
                    startBatteryStatusCheckTimer();
                });
    }

    private void stopBatteryStatusCheckTimer() {
        if(mCheckBatteryStatusTimer != null) {
            mCheckBatteryStatusTimer.unsubscribe();
            mCheckBatteryStatusTimer = null;
        }
    }

    /**
     * Charging-state values 1 and 2 count as charging; every other value counts as not charging.
     */
    private boolean isBatteryCharging(BatteryStatus batteryStatus) {
        return batteryStatus.getChargingState() == 1
                || batteryStatus.getChargingState() == 2;
    }

    private boolean isBatteryLevelAccepted(BatteryStatus batteryStatus) {
        return batteryStatus.getUserSOC() > REQUIRED_BATTERY_LEVEL_FOR_OTA;
    }

    private void startBatteryNeedsCharging() {
        showBatteryNeedsToCharge();
        startBatteryStatusCheckTimer();
    }

    /**
     * Ticks 0, 1, 2, … once per second, for N = estimate + 10 ticks, and shows tick*100/N capped
     * at 99. Example: a 60 s estimate gives N = 70, tick 35 shows 50 and tick 69 shows 98;
     * completion starts the restart phase. N is at least 10, so the division never divides by
     * zero.
     */
    private void startInstallProgressReporter(int totalInstallEstimatedTimeInSeconds) {

        Observable.interval(0, 1, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                .take(totalInstallEstimatedTimeInSeconds + REBOOT_DELAY_SEC)
                .subscribe(
                        aLong -> showInstallingProgress(Math.min(MAX_DISPLAY_INSTALL_PERCENTAGE,
                                (int) ((aLong * 100) / (totalInstallEstimatedTimeInSeconds + REBOOT_DELAY_SEC)))),
                        e -> {},
                        this::startRestartingTimer
                );
    }

    /**
     * After 30 s without a reconnection, an SPP install switches to BLE when the phone supports
     * it, a view is attached and Bluetooth permissions are granted; every other case ends in
     * showInstallTimeout.
     */
    private void startOTAFailedTimer() {
        stopOTAFailedTimer();
        mInstallTimeoutTimer = Observable.timer(OTA_REBOOT_TIMEOUT_SEC, TimeUnit.SECONDS, SchedulerProvider.get().ui())
                .subscribe(aLong -> {
                    if(mSpeakerConnectionType == ConnectionType.SPP && ConnectionUtils.isBLESupported() && mView != null && arePermissionsGranted()) {
                        tryConnectUsingBle();
                    } else {
                        showInstallTimeout();
                    }
                });
    }

    /**
     * Returns true only if the view reports every permission from
     * PermissionUtils.getBluetoothPermissions as granted, and true for an empty list. mView must
     * be non-null.
     */
    private boolean arePermissionsGranted() {
        List<String> permissionList = PermissionUtils.getBluetoothPermissions();

        for (String s : permissionList) {
            if(!mView.arePermissionsGranted(s)){
                return false;
            }
        }
        return true;
    }

    protected void stopOTAFailedTimer() {
        if(mInstallTimeoutTimer != null){
            mInstallTimeoutTimer.unsubscribe();
            mInstallTimeoutTimer = null;
        }
    }

    /**
     * Does nothing unless still installing. Entering RESTARTING also stops the progress ticker
     * from updating the view.
     */
    private void startRestartingTimer() {
        if(isInstalling()) {
            showRestarting();

            // After 20 s the 30 s reconnect timeout starts and the search resumes, unless the speaker
            // is back by then. Example: a 60 s estimate gives about 70 + 20 + 30 = 120 s before the
            // timeout fires.
            Observable.timer(REBOOT_SCAN_DELAY_SEC, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe(aLong -> {
                // The state may have changed during the delay, for example after a successful
                // reconnect, and then neither the timeout nor the search is started.
                if (!isInstalling()) {
                    return;
                }
                startOTAFailedTimer();

                if(mSpeakerConnectionType == ConnectionType.BLE) {
                    BLEDiscoverer.getInstance().beginDeviceSearch();
                } else if(mSpeakerConnectionType == ConnectionType.SPP) {
                    SPPDiscoverer.getInstance().beginDeviceSearch();
                }
            });
        }
    }

    @Override
    public boolean canSkipOta() {
        String currentVersion = getCurrentVersion();
        return currentVersion != null && !currentVersion.contains("1.0.");
    }
}
