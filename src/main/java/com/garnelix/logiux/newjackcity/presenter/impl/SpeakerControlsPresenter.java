/*
 * Drives the control screen for one speaker, identified by its Bluetooth address. It reads volume,
 * microphone far-field state, battery, Wi-Fi, voice-assistant sign-in, name and firmware revision
 * from the connected Device asynchronously, pushes each value to the view, and mirrors status
 * values into a shared SpeakerStatus that is broadcast as SpeakerStatusUpdateEvent.
 * updateViewStates is the central refresh; it runs on start, address change, connect, disconnect
 * and A2DP loss, and branches on whether a Device object exists, only a classic SPP link exists,
 * or no address is set. Bus subscriptions are live only between onStart and onStop.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.DismissInstructionEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.EstablishingConnectionEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingFirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.GroupingSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.RequestSpeakerStatusEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerSettingsSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerStatusUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.TroubleshootingEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.manager.Prefs;
import com.garnelix.logiux.newjackcity.model.DeviceColourHelper;
import com.garnelix.logiux.newjackcity.model.SpeakerStatus;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerControlsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.ISpeakerControlsView;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.connection.IConnection;
import com.garnelix.ue.centurion.device.AVSClientStatus;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.devicedata.BatteryStatus;
import com.garnelix.ue.centurion.eventbus.event.A2dpProfileDisconnectedEvent;
import com.garnelix.ue.centurion.eventbus.event.BatteryStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.FarFieldStatusChangedEvent;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.VolumeLevelChangeEvent;
import com.garnelix.ue.centurion.exceptions.UnsupportedCommandException;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.ConnectionUtils;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;

public class SpeakerControlsPresenter extends DeviceDependentPresenter<ISpeakerControlsView> implements ISpeakerControlsPresenter {


    private static final long MIT_TIP_DISPLAY_TIME = 5;
    private final static long POWER_ACTION_TIMEOUT = 10;
    /**
     * Button identifiers passed to onOnOffButtonPressed; only POWER and MIC have cases there, so
     * the other values do nothing.
     */
    public static final int NONE = 0;
    public static final int POWER = 1;
    public static final int MIC = 2;
    public static final int EQ = 3;
    public static final int STATUS = 4;
    /**
     * Snapshot shared with other screens through SpeakerStatusUpdateEvent; clearCacheData replaces
     * it with a new instance rather than resetting it.
     */
    private SpeakerStatus mSpeakerStatus = new SpeakerStatus();

    /**
     * Last microphone state the speaker confirmed, with 1 from the far-field state meaning muted;
     * the view is reset to this value when a mute command fails.
     */
    private boolean mMicrophoneMuted;

    /**
     * Stays null until the first successful read, and only gates whether updateViewStates asks for
     * the revision again.
     */
    private String firmwareVersion = null;
    /**
     * These three fields coalesce rapid volume requests: while one set command is in flight, later
     * user values only overwrite mNextVolumeLevel and are sent once it completes.
     */
    private boolean mIsChangingVolume;
    private int mNextVolumeLevel;
    private int mCurrentVolumeLevel;

    /**
     * Pending power-action timeout; null when no timeout is running.
     */
    private Subscription mPowerOnTimer;

    public SpeakerControlsPresenter(String address) {
        super(address);
    }


    @Override
    public void onViewCreated(IView view) {
        super.onViewCreated(view);
        // Starts from the empty state; onStart's updateViewStates replaces it once an address and
        // device are known.
        mView.showNoSpeakers();
    }

    @Override
    public void onStart() {
        super.onStart();
        NJCEventBus.get().register(this);
        // Registration comes before the refresh so events from the reads the refresh starts reach
        // this presenter.
        updateViewStates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resetting and publishing the flags before unregistering lets other screens see a
        // disconnected state once this screen stops.
        cleanStates();
        NJCEventBus.get().unregister(this);
    }

    /**
     * Clears only the four connection-related flags; the name, colour and battery level stay in
     * the snapshot for the next start.
     */
    private void cleanStates() {
        mSpeakerStatus.setBatteryKnown(false);
        mSpeakerStatus.setWifiEnabled(false);
        mSpeakerStatus.setAlexaSignedIn(false);
        mSpeakerStatus.setBluetoothConnected(false);
        NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    /**
     * Three cases: no address shows the empty state; an address without a Device shows either
     * inactive controls, when a classic SPP link exists, or disconnected; an address with a Device
     * shows the full controls and starts every async read. For both address cases the status
     * flags, colour and title are refreshed as well.
     */
    private void updateViewStates() {
        if (mView == null) {
            return;
        }

        if (mAddress != null) {
            if (getDevice() == null) {
                // A classic Bluetooth link without the control Device object means the speaker is
                // reachable but cannot take commands, so the controls are shown greyed out.
                if (BTUtils.isSPPSpeakerConnected(getAddress())) {
                    mView.showControlsInactive(true);
                } else {
                    mView.showEstablishConnection(false);
                    mView.showConnected(false);
                }
            } else {
                mView.showEstablishConnection(false);
                mView.showConnected(true);
                mView.showControlsInactive(false);
                mView.showGroupingButton(true);
                updateMicrophoneState();
                updateVolumeLevel();
                showAfterInstallInstructions();
                // The firmware callback calls updateViewStates again; because the version is then
                // set, this branch is skipped and the refresh does not loop.
                if (firmwareVersion == null) {
                    updateFirmwareVersion();
                }
                mView.showEqualizerButton(isEqualizerSupported());
                // isPowerOnSupported returns false, so this always hides the power button and
                // never reads the power state here.
                if (isPowerOnSupported()) {
                    mView.showPowerButton(true);
                    updatePowerState();
                } else {
                    mView.showPowerButton(false);
                }
            }
            updateSpeakerConditions();
            updateColorScheme(getDeviceColor());
            updateSpeakerName();
        } else {
            mView.showNoSpeakers();
        }
    }

    /**
     * Shows at most one onboarding step per call, in the order privacy options, tutorial,
     * microphone tip. Each DismissInstructionEvent re-enters here, so dismissing one step brings
     * up the next still-unseen one.
     */
    private void showAfterInstallInstructions() {
        if (!Prefs.get().isPrivacyOptionsShown()) {
            showPrivacyOptions();
        } else if (!Prefs.get().hasShownTutorial()) {
            showTutorial();
        } else if (!Prefs.get().isMicPopupTipShown()) {
            showMicPopupTip();
        }
    }

    private void showPrivacyOptions() {
        if (mView != null) {
            mView.showPrivacyOptions(getDeviceColor());
        }
    }

    /**
     * All three checks must pass: the feature flag plus both the get and set functions, with 513
     * passed as given to the function lookup.
     */
    private boolean isEqualizerSupported() {
        if(getDevice() == null) {
            return false;
        } else {
            return getDevice().isFeatureSupported(Features.EQSet.ID)
                    && CenturionUtils.isFunctionSupported(getDevice(), 513, Features.EQSet.Functions.GET_EQ)
                    && CenturionUtils.isFunctionSupported(getDevice(), 513, Features.EQSet.Functions.SET_EQ);
        }
    }

    /**
     * True when the speaker has only the classic Bluetooth link, which several actions below
     * refuse with a snackbar.
     */
    private boolean isDeviceConnectedToClassicBTAndNotToBLE() {
        return  getDevice() == null && BTUtils.isSPPSpeakerConnected(getAddress());
    }

    private void showTutorial() {
        if (mView != null) {
            mView.showTutorial(getDeviceColor());
        }
    }

    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        // A new connection ends any power-on or power-off wait, so the progress dialog closes and
        // its timeout is cancelled before the refresh.
        stopWaitingPowerAction();
        // Only an SPP connection counts as Bluetooth-connected in the status; a BLE connection
        // leaves the flag false.
        mSpeakerStatus.setBluetoothConnected(connectionType==ConnectionType.SPP);
        updateViewStates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onA2dpProfileDisconnectedEvent(A2dpProfileDisconnectedEvent event) {
        // Events for other speakers are ignored; only an A2DP drop for this address triggers a
        // refresh.
        if (event.address.equals(getAddress())) {
            updateViewStates();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstructionDismissedEvent(DismissInstructionEvent event) {
        showAfterInstallInstructions();
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        mSpeakerStatus.setBluetoothConnected(false);
        updateViewStates();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEstablishingConnection(EstablishingConnectionEvent e) {
        if (mView != null) {
            mView.showEstablishConnection(e.state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBatteryStatusChanged(BatteryStatusChangedEvent event) {
        // Comparing the event's address against mAddress means a null mAddress never matches, so
        // no update happens without a selected speaker.
        if (event.device.getAddress().equals(mAddress)) {
            onBatteryStatusChange(event.batteryStatus);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
        if (event.device.getAddress().equals(mAddress)) {
            // Any non-zero network status counts as Wi-Fi enabled.
            setWifiStatus(event.status != 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFarFieldStatusChangedEvent(FarFieldStatusChangedEvent event) {
        if (event.device.getAddress().equals(mAddress)) {
            setMicrophoneState(event.state);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeakerStatusRequested(RequestSpeakerStatusEvent event) {
        NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeLevelChangeEvent(VolumeLevelChangeEvent event) {
        // A level the speaker reports itself updates the current value and the slider, but not
        // mNextVolumeLevel.
        FireLog.d(SpeakerControlsPresenter.this, "VolumeLevelChangeEvent volume = " + event.volumeLevel);
        mCurrentVolumeLevel = event.volumeLevel;
        applySpeakerVolume(event.volumeLevel);
    }

    @Override
    public void setDeviceAddress(String address) {
        super.setAddress(address);
        if (address != null) {
            loadCacheData();
        } else {
            clearCacheData();
        }
        updateViewStates();
    }

    @Override
    public void onSettingsPressed() {
        // Settings are reachable whenever a Device exists or no classic link is present; only the
        // classic-link-without-Device case is refused.
        if(isDeviceConnectedToClassicBTAndNotToBLE()){
            mView.showBLENotConnectedSnackbar();
        } else {
            NJCEventBus.get().post(new SpeakerSettingsSelectedEvent(mAddress));
        }
    }

    @Override
    public void onGetHelpLinkPressed() {
        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mAddress);
        // Falls back to the BROOKLYN model when no device record is stored for this address.
        NJCEventBus.get().post(new ShowHelpEvent(deviceRec != null ? deviceRec.getModel() : DeviceModelID.BROOKLYN));
    }

    @Override
    public void onMicErrorGetHelpLinkPressed() {
        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mAddress);
        NJCEventBus.get().post(new TroubleshootingEvent(deviceRec != null ? deviceRec.getModel() : DeviceModelID.BROOKLYN));
    }

    @Override
    public void onGroupingPressed() {
        if (mView == null) {
            return;
        }
        // The BLE check applies only on phones that support BLE. When there is no Device,
        // isGroupingSupported is false, so the firmware-update dialog is offered instead of
        // grouping.
        if (ConnectionUtils.isBLESupported() && isDeviceConnectedToClassicBTAndNotToBLE()) {
            mView.showBLENotConnectedSnackbar();
        } else if (!isGroupingSupported()) {
            mView.showGroupingFwUpdateDialog();
        } else {
            AnalyticsManager.get().eventOnGroupingPressed();
            NJCEventBus.get().post(new GroupingSelectedEvent(mAddress));
        }
    }

    private boolean isGroupingSupported() {
        return getDevice() != null && getDevice().isFeatureSupported(Features.iApolloBroadcaster.ID);
    }

    @Override
    public void sendEQAnalyticEvent(int previousEQSelectedIndex) {
        AnalyticsManager.get().eventEQ(previousEQSelectedIndex);
    }

    @Override
    public void onGroupingFwUpdateConfirmed() {
        NJCEventBus.get().post(new GroupingFirmwareUpdateEvent(getAddress()));
    }

    @Override
    public void onGroupingFwUpdateCanceled() {
        if (mView == null) {
            return;
        }

        // Cancelling the update prompt while the speaker has no Device object tells the user the
        // group cannot continue; with a Device nothing is shown.
        if (getDevice() == null) {
            mView.showPartyIsOverDialog();
        }
    }

    @Override
    public void onOnOffButtonPressed(boolean on, int button) {
        FireLog.i(this, "On/Off buttons were pressed");
        switch (button) {
            case POWER:
                handlePowerButton(on);
                break;
            case MIC:
                if (getDevice() == null) {
                    FireLog.e(this, "On Off buttons were pressed, but device is null. Ignore click");
                    return;
                }
                AnalyticsManager.get().eventMicButtonPressed(on);

                // Turning the microphone on sends far-field state 0 and turning it off sends 1,
                // matching setMicrophoneState where 1 means muted. On failure the view is reset to
                // the last confirmed state, so the toggle snaps back, and an error is shown.
                getDevice().setFarFieldState( !on ? 1 : 0).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                        s -> {
                            mMicrophoneMuted = !on;
                            if (mView != null) {
                                mView.showMicMuted(mMicrophoneMuted);
                            }
                        }, e -> {
                            FireLog.e(this, e, "mic status change failed");
                            if (mView != null) {
                                mView.showMicMuted(mMicrophoneMuted);
                                mView.showMicError();
                            }
                        });
                break;
        }
    }

    private void handlePowerButton(boolean turnOnRequested) {
        if (turnOnRequested) {
            powerOnAction();
        } else {
            powerOffAction();
        }
    }

    /**
     * Needs a Device. The progress dialog and timeout start before the command; success only marks
     * the speaker off, and the dialog closes through onDeviceConnected or after the timeout.
     */
    private void powerOffAction() {
        Device device = getDevice();
        if (device == null) {
            return;
        }

        waitPowerAction();

        // The command carries this phone's secure id, read from the application context.
        byte[] uniqueId = CenturionUtils.getPhoneSecureId(NJCApplication.getInstance().getApplicationContext());
        device.powerOffSpeaker(uniqueId).subscribe(s -> {
            if (mView != null) {
                mView.showPoweredOn(false);
            }
        }, e -> {
            FireLog.e(this, e, "Fail to power OFF speaker");
            if (mView != null) {
                mView.showPoweredOn(false);// Once power off command failed, we need to inform view to leave loading state.
            }
        });
    }

    /**
     * Power-on is attempted only when no Device is connected and the current raw connection is
     * BLE. Any other case, including a missing connection, resets the view to powered off without
     * sending anything.
     */
    private void powerOnAction() {
        DeviceManager deviceManager = DeviceManager.getInstance();
        Device deviceConnected = deviceManager.getConnectedDevice();
        if(deviceConnected!=null)
            return;

        IConnection connection = deviceManager.getConnection();
        if(connection!=null && connection.getConnectionType()== ConnectionType.BLE) {
            waitPowerAction();
            byte[] uniqueId = CenturionUtils.getPhoneSecureId(NJCApplication.getInstance().getApplicationContext());
            connection.powerOnSpeaker(uniqueId).compose(
                    SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    s -> {
                        if (mView != null) {
                            mView.showPoweredOn(true);
                        }
                    }, e -> {
                        FireLog.e(this, e, "Fail to power ON speaker");
                        if (mView != null) {
                            mView.showPoweredOn(false);
                        }
                    });
        } else{
            FireLog.i(this, "device not connected");
            if (mView != null) {
                mView.showPoweredOn(false);
            }
        }
    }

    /**
     * The dialog and the timeout always start together, so the dialog closes even if no connection
     * arrives.
     */
    private void waitPowerAction() {
        if (mView != null) {
            mView.showProgressDialog();
        }
        startWaitPowerActionTimeout();
    }

    private void stopWaitingPowerAction(){
        stopWaitPowerOnActionTimeout();
        if (mView != null) {
            mView.dismissProgressDialog();
        }
    }

    /**
     * The timer fires on the UI scheduler, so the view calls in the callback run on the main
     * thread; after POWER_ACTION_TIMEOUT, ten seconds, the dialog closes and the power state is
     * read again.
     */
    private void startWaitPowerActionTimeout() {
        mPowerOnTimer = Observable.timer(POWER_ACTION_TIMEOUT, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe((t) -> {
            mPowerOnTimer = null;
            // No connection came back in time: close the dialog and re-read the power state.
            if (mView != null) {
                mView.dismissProgressDialog();
                updatePowerState();
            }
        });
    }

    private void stopWaitPowerOnActionTimeout() {
        // Unsubscribing stops the pending timeout callback from closing the dialog or reading the
        // state later.
        if (mPowerOnTimer != null) {
            mPowerOnTimer.unsubscribe();
            mPowerOnTimer = null;
        }
    }

    @Override
    public void onPowerPressed() {
        if (mView != null) {
            mView.showPowerModal(true);
        }
    }

    @Override
    public void onMicPressed() {
        if (mView == null){
            return;
        }

        // Opening the microphone controls dismisses the tip even if the classic-link snackbar is
        // shown instead.
        hideMicTip();
        if (isDeviceConnectedToClassicBTAndNotToBLE()) {
            mView.showBLENotConnectedSnackbar();
        } else {
            mView.showMicrophoneModal(true);
        }
    }

    @Override
    public void onStatusPressed() {
        if (mView == null){
            return;
        }

        if(isDeviceConnectedToClassicBTAndNotToBLE()){
            mView.showBLENotConnectedSnackbar();
        } else {
            mView.showStatusModal(true);
            // Republishing the snapshot as the modal opens gives it the current values without
            // waiting for the next change.
            NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, this.getDevice()));
            AnalyticsManager.get().eventSpeakerStatus();
        }
    }

    @Override
    public void onEqualizerPressed() {
        if (mView == null){
            return;
        }
        if(isDeviceConnectedToClassicBTAndNotToBLE()){
            mView.showBLENotConnectedSnackbar();
        } else {
            mView.showEqualizerModal(true);
        }
    }

    @Override
    public boolean isSetVolumeFeatureSupported() {
        return true;
    }

    @Override
    public void onVolumeChangedByUser(int volumeLevel) {
        if(isDeviceConnectedToClassicBTAndNotToBLE()){
            mView.showBLENotConnectedSnackbar();
        } else {
            if (!isVolumeFeatureSupported()) {
                showVolumeNotSupportedMessage();
            } else {
                mNextVolumeLevel = volumeLevel;
                if (!mIsChangingVolume) {
                    setSpeakerVolume(volumeLevel);
                    AnalyticsManager.get().eventVolumeChanged(volumeLevel);
                }
            }
        }
    }

    private void showVolumeNotSupportedMessage() {
        if (mView != null) {
            mView.showVolumeNotSupportedMessage();
        }
    }

    private boolean isVolumeFeatureSupported() {
        return getDevice() != null && getDevice().isFeatureSupported(Features.VolumeSet.ID);
    }

    /**
     * Clears the in-flight flag in both outcomes; on error the pending mNextVolumeLevel is not
     * sent, and only an UnsupportedCommandException produces a message.
     */
    private void setSpeakerVolume(final int volumeLevel) {
        Device device = getDevice();
        if (device == null) {
            return;
        }

        mIsChangingVolume = true;
        device.setVolumeLevel(volumeLevel).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                s -> {
                    mIsChangingVolume = false;
                    mCurrentVolumeLevel = volumeLevel;
                    onVolumeSet();
                }, e -> {
                    mIsChangingVolume = false;
                    if(e instanceof UnsupportedCommandException){
                        showVolumeNotSupportedMessage();
                    }
                });
    }

    private void onVolumeSet() {
        // Chains the next request only when a newer value arrived during the last one; equal
        // values end the chain.
        if (mCurrentVolumeLevel != mNextVolumeLevel) {
            setSpeakerVolume(mNextVolumeLevel);
        }
    }

    @Override
    public void onSnackbarLearnMorePressed() {
        mView.showErrorToast("Not implemented");
    }

    @Override
    public String getDeviceAddress() {
        return getAddress();
    }

    private void updateSpeakerName() {
        if (mView == null) {
            return;
        }
        // Shows the cached name first so the title is not blank, then replaces it with the name
        // read from the device and stores that in the snapshot.
        if (mAddress != null) {
            mView.showTitle(mSpeakerStatus.getName());
            Device device = getDevice();

            if(device != null) {
                device.getName().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(s -> {
                    mSpeakerStatus.setName(s);
                    if (mView != null) {
                        mView.showTitle(s);
                    }
                }, e -> FireLog.e(this, e, "Failed to read speaker name."));
            }
        } else {
            mView.showTitle(null);
        }
    }

    /**
     * Returns the colour from the stored device record, or 261, the same default clearCacheData
     * uses, when there is no address or record.
     */
    private int getDeviceColor() {
        if (mAddress != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mAddress);
            if (deviceRec != null) {
                return deviceRec.getColor();
            }
        }
        return 261;
    }

    private void updateColorScheme(int color) {
        if (mView != null) {
            // Maps the stored colour code to a drawable resource through DeviceColourHelper.
            int resId = DeviceColourHelper.getSpeakerColor(color).getImageResId();
            mView.setSpeakerColor(resId);
        }
    }

    /**
     * Each of these publishes its own SpeakerStatusUpdateEvent, so one refresh can send several
     * events, some only after their async reads finish.
     */
    private void updateSpeakerConditions() {
        updateBatteryStatus();
        updateWifiStatus();
        updateBluetoothStatus();
        updateVoiceAssistantStatus();
    }

    private boolean isPowerOnSupported(){
        return false;
    }

    private void updatePowerState(){
        Device device = getDevice();
        // Without a Device the speaker is shown as powered off rather than left unchanged.
        if(device != null) {
            device.getPowerState().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(s -> {
                if (mView != null) {
                    mView.showPoweredOn(s);
                }
            }, e -> FireLog.e(this, e, "Failed to read speaker power state."));
        } else if (mView != null) {
                mView.showPoweredOn(false);
        }
    }

    private void updateMicrophoneState() {
        Device device = getDevice();
        if(device != null) {
            device.getFarFieldState().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    (farFieldState) -> {
                        setMicrophoneState(farFieldState);
                    },
                    e -> FireLog.e(this, e, "Failed to read speaker power state.")
            );
        }
    }

    private void setMicrophoneState(int farFieldState) {
        // State 1 means muted; any other value, including 0, means not muted.
        if(farFieldState == 1) {
            mMicrophoneMuted = true;
        }
        else {
            mMicrophoneMuted = false;
        }
        if (mView != null) {
            mView.showMicMuted(mMicrophoneMuted);
        }
    }

    private void updateBatteryStatus() {
        Device device = getDevice();
        if(device != null) {
            // A failed read and a missing Device both mark the battery as unknown, so the status
            // does not show a stale level as current.
            device.getBatteryStatus().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    this::onBatteryStatusChange,
                    e -> {
                        FireLog.e(SpeakerControlsPresenter.this, e, "Failed to read speaker battery status.");
                        onBatteryStatusChange(null);
                    }
            );
        } else {
            onBatteryStatusChange(null);
        }
    }

    private void updateVolumeLevel() {
        Device device = getDevice();
        if(device != null) {
            // Sets mCurrentVolumeLevel so the coalescing check in onVolumeSet compares against the
            // speaker's real level.
            device.getVolumeLevel().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    volume -> {
                        mCurrentVolumeLevel = volume;
                        applySpeakerVolume(volume);
                    },
                    e -> FireLog.e(SpeakerControlsPresenter.this, e, "Failed to read speaker volume level.")
            );
        }
    }

    private void updateFirmwareVersion() {
        Device device = getDevice();
        // Repeats the null check because the refresh may call this again before the first read
        // returns.
        if(device != null && firmwareVersion == null) {
            device.getFirmwareRevision().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    (firmwareVersion) -> {
                        this.firmwareVersion = firmwareVersion;
                        updateViewStates();
                    },
                    e -> FireLog.e(this, e, "Failed to get the firmware version.")
            );
        }
    }

    private void applySpeakerVolume(int volumeLevel){
        if (mView != null) {
            FireLog.d(this, "UI - Show current volume: " + volumeLevel);
            mView.showSpeakerVolume(volumeLevel);
        }
    }

    /**
     * Changes only the enabled flag; the stored network name is kept.
     */
    private void setWifiStatus(boolean tag){
            mSpeakerStatus.setWifiEnabled(tag);
            applyWifiStatus();
    }

    private void updateWifiStatus() {
        Device device = getDevice();
        if(device != null) {
            device.getConnectionInfo().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    connectionInfo -> {
                        // A null connection info leaves the enabled flag as it was but still
                        // publishes the snapshot; a non-null one sets the network name and marks
                        // Wi-Fi enabled.
                        if (connectionInfo != null) {
                            mSpeakerStatus.setWifiNetworkName(connectionInfo.getSSID());
                            mSpeakerStatus.setWifiEnabled(true);
                        }
                        applyWifiStatus();
                    },
                    e -> {
                        FireLog.e(SpeakerControlsPresenter.this, e, "Failed to update speaker Wi-Fi status.");
                        mSpeakerStatus.setWifiEnabled(false);
                        applyWifiStatus();
                    }
            );
        } else {
            mSpeakerStatus.setWifiEnabled(false);
            applyWifiStatus();
        }
    }

    private void applyWifiStatus() {
            NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    private void updateVoiceAssistantStatus() {
        Device device = getDevice();
        if(device != null) {
            device.getAVSClientState().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    clientState -> {
                        // Client state 8 means the voice assistant is not signed in
                        boolean alexaSignedInStatus = clientState.intValue() != AVSClientStatus.SIGNED_OUT;
                        applyVoiceAssistantStatus(alexaSignedInStatus);
                    },
                    e -> applyVoiceAssistantStatus(false)
            );
        } else {
            applyVoiceAssistantStatus(false);
        }
    }

    private void applyVoiceAssistantStatus(boolean loggedIn) {
        mSpeakerStatus.setAlexaSignedIn(loggedIn);
        NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    private void updateBluetoothStatus() {
        // Reflects only whether a classic SPP link exists for this address, regardless of any BLE
        // Device.
        mSpeakerStatus.setBluetoothConnected(BTUtils.isSPPSpeakerConnected(getAddress()));
        NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    /**
     * Null means unknown. Otherwise the level comes from the user-facing state of charge, and
     * charging states 1, 2 and 3 count as charging while any other value counts as not charging.
     * Every call publishes the snapshot.
     */
    private void onBatteryStatusChange(BatteryStatus batteryStatus) {
        if(batteryStatus == null) {
            mSpeakerStatus.setBatteryKnown(false);
        } else {
            mSpeakerStatus.setBatteryKnown(true);
            mSpeakerStatus.setBatteryLevel(batteryStatus.getUserSOC());
            int chargingState = batteryStatus.getChargingState();
            if (chargingState == 1
                    || chargingState == 2
                    || chargingState == 3) {
                mSpeakerStatus.setBatteryCharging(true);
            } else {
                mSpeakerStatus.setBatteryCharging(false);
            }
        }
        NJCEventBus.get().post(new SpeakerStatusUpdateEvent(mSpeakerStatus, getDevice()));
    }

    private void loadCacheData() {
        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mAddress);
        // With no stored record the snapshot is reset to the defaults rather than keeping another
        // speaker's name and colour.
        if (deviceRec != null) {
            mSpeakerStatus.setName(deviceRec.getName());
            mSpeakerStatus.setColor(deviceRec.getColor());
        } else {
            clearCacheData();
        }
    }

    private void clearCacheData() {
        // A new instance resets every flag to SpeakerStatus defaults; only the name and colour are
        // set explicitly.
        mSpeakerStatus = new SpeakerStatus();
        mSpeakerStatus.setName("");
        mSpeakerStatus.setColor(261);
    }

    private void showMicPopupTip() {
        if (mView != null) {
            mView.showMicTip();
            startMicTipTimer();
            // The preference is set as soon as the tip is shown, so it appears at most once even
            // if the timer never fires.
            Prefs.get().setMicPopupTipShown(true);
        }
    }

    private void startMicTipTimer() {
        // The timer is not stored or cancelled; hideMicTip checks for a view, so firing after the
        // view is gone does nothing.
        Observable.timer(MIT_TIP_DISPLAY_TIME, TimeUnit.SECONDS, SchedulerProvider.get().ui()).subscribe((t) -> {
            hideMicTip();
        });
    }

    private void hideMicTip() {
        if (mView != null) {
            mView.hideMicTip();
        }
    }
}
