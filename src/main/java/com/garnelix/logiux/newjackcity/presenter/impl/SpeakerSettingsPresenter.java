/*
 * Drives the settings screen for one speaker address. It reads each setting from the connected
 * Device through Rx observables on background schedulers, pushes the results into the view, writes
 * user changes back to the device, and mirrors some of them into the DeviceRec kept by
 * DeviceChronicler. Navigation and cross-screen actions are posted as events on NJCEventBus, and
 * the @Subscribe methods receive pairing, network-status and OTA-status events on the main thread.
 * updateSettings refreshes the whole screen and runs again on every reconnection through
 * onDeviceConnected. Several flows span more than one callback, with fields carrying state between
 * them, and most callbacks check mView for null because it can be null by the time they complete.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AlexaSettingsSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.BluetoothPairingFinishedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ConnectSPPEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.FirmwareUpdateEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.PrivacySettingsEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.RenameSpeakerEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.ShowHelpEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerRemovedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerSettingsAutoUpdateSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.WifiSettingSelectedEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.manager.DeviceRec;
import com.garnelix.logiux.newjackcity.model.AutoSleepValue;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerSettingsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.BTUtils;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.ISpeakerSettingsView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.ble.BLEDiscoverer;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.AVSClientStatus;
import com.garnelix.ue.centurion.device.AVSLocale;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.DeviceModelID;
import com.garnelix.ue.centurion.device.DisconnectionInstructions;
import com.garnelix.ue.centurion.device.EarconLanguage;
import com.garnelix.ue.centurion.device.OTAStatus;
import com.garnelix.ue.centurion.device.WakeWordLanguage;
import com.garnelix.ue.centurion.discovery.IDiscoveryInfo;
import com.garnelix.ue.centurion.eventbus.event.NetworkStatusChangeEvent;
import com.garnelix.ue.centurion.eventbus.event.OTAStatusEvent;
import com.garnelix.ue.centurion.exceptions.MessageErrorResultException;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.spp.SPPDiscoverer;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.MAC;
import com.garnelix.ue.centurion.utils.NJCLocale;
import com.garnelix.ue.centurion.utils.VersionUtils;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

public class SpeakerSettingsPresenter extends DeviceDependentPresenter<ISpeakerSettingsView> implements ISpeakerSettingsPresenter {
    /**
     * Last auto-sleep value read from, or successfully written to, the device. It stays NEVER
     * until the first read, and a failed write puts the picker back to this value.
     */
    private AutoSleepValue mCurrentAutoSleepValue = AutoSleepValue.NEVER;
    /**
     * SSID from the last successful connection-info read. onNetworkStatusChanged reuses it to show
     * a network name without asking the device again; empty means no SSID is known.
     */
    private String lastConnectedWifi = "";
    /**
     * Set while onWifiSelected switches the link to SPP. onDeviceConnected checks it to finish
     * opening Wi-Fi settings once SPP connects, and the SPP error path in establishSPPConnection
     * clears it.
     */
    private boolean isWaitingForWifiSettingLaunch;
    /**
     * Set just before posting ConnectSPPEvent from onGoToBluetoothSettingsPressed, and consumed
     * once by the next onStart.
     */
    private boolean scanBleAfterFragmentRestarted;
    /**
     * Cached auto-update state (true when the install mode read back as 0), shown again when a
     * later read fails.
     */
    private boolean isAutoUpdateOn = true;
    /**
     * Locale the screen treats as applied on the speaker. It is reset to the default on every
     * onStart and replaced by the device's value or by a confirmed change; displayCurrentLanguage
     * shows it to roll the picker back.
     */
    private NJCLocale currentLocale;

    /**
     * The address must be non-null: checkNotNull throws NullPointerException before the base
     * presenter is built.
     */
    public SpeakerSettingsPresenter(String address) {
        super(Preconditions.checkNotNull(address));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The picker lists every AutoSleepValue constant on each start; the selected entry is set
        // later by updateAutoPowerOffSetting once the device answers.
        mView.showAutoPowerOffOptionMinutes(AutoSleepValue.values());
        currentLocale = NJCLocale.getDefaultLocale();

        // Runs once per flag set: the BLE search restarts only when DeviceManager reports no
        // connected device. Clearing the flag keeps later starts from scanning again.
        if (scanBleAfterFragmentRestarted) {
            if (DeviceManager.getInstance().getConnectedDevice() == null) {
                BLEDiscoverer.getInstance().beginDeviceSearch();
            }
            scanBleAfterFragmentRestarted = false;
        }
    }

    @Override
    public void onSpeakerNameSelected() {
        // The rename request is only posted while a view is attached.
        if (mView != null) {
            NJCEventBus.get().post(new RenameSpeakerEvent(getDevice().getAddress()));
        }
    }

    /**
     * Returns false without contacting the device when the trimmed name is empty or longer than 32
     * bytes in UTF-8. For example, "  Kitchen  " becomes "Kitchen" (7 bytes) and passes, while 11
     * characters of three bytes each come to 33 bytes and are rejected. A true result means only
     * that the request was sent; success or failure reaches the user through the progress dialog
     * and an error toast.
     */
    @Override
    public boolean onSpeakerNamed(String speakerName) {
        final String speakerNameTemp = speakerName.trim();
        if (speakerNameTemp.isEmpty() || speakerNameTemp.getBytes(Charsets.UTF_8).length > 32) {
            return false;
        }
        mView.showProgressDialog(R.string.speaker_settings_progress_naming_speaker);
        getDevice()
            .setName(speakerNameTemp)
            .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
            .subscribe(o -> {
                FireLog.i(SpeakerSettingsPresenter.this, "Speaker renamed successfully");
                // The stored record is updated first because updateSpeakerName reads the name from
                // DeviceChronicler, not from the device. Without this step the old name would be
                // shown again.
                DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(mAddress);
                if (deviceRec != null) {
                    deviceRec.setName(speakerNameTemp);
                    DeviceChronicler.get().recordDevice(deviceRec);
                }
                if(mView != null) {
                    mView.dismissProgressDialog();
                    updateSpeakerName();
                }
            }, e -> {
                FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to rename speaker.");
                if(mView != null) {
                    mView.dismissProgressDialog();
                    mView.showErrorToast(R.string.name_speaker_error_naming_failed);
                }
            });
        return true;
    }

    /**
     * A BLE link whose beacon major version lacks BLE encryption support cannot open Wi-Fi
     * settings directly. If the phone already has a classic connection to this same speaker, the
     * link is switched to SPP and the launch is deferred to onDeviceConnected; otherwise the
     * Bluetooth alert is shown. Every other link posts WifiSettingSelectedEvent at once. The
     * method expects a DeviceRec to exist for the address, since its beacon version is read
     * without a null check.
     */
    @Override
    public void onWifiSelected() {
        int majorVersion = DeviceChronicler.get().getDeviceRec(getAddress()).getBleBeaconVersion();
        if (mView != null) {
            if (getDevice().getConnection().getConnectionType() == ConnectionType.BLE && !ConnectionUtils.isBLEEncryptionSupported(majorVersion)) {
                if (isClassicConnected()) {
                    mView.showProgressDialog();
                    establishSPPConnection(getDevice().getAddress());
                    isWaitingForWifiSettingLaunch = true;
                } else {
                    mView.showBTAlert();
                }
            } else {
                NJCEventBus.get().post(new WifiSettingSelectedEvent(getDevice()));
            }
        }
    }

    /**
     * True only when SPPDiscoverer reports a connected MAC whose address matches this device's
     * address, ignoring letter case.
     */
    private boolean isClassicConnected() {
        MAC deviceMAC = SPPDiscoverer.getInstance().getConnectedDeviceMAC();
        return deviceMAC != null &&
                getDevice().getAddress().equalsIgnoreCase(deviceMAC.getAddress());
    }

    /**
     * Both discoverers are stopped before the switch. The current device is then disconnected, and
     * flatMap chains the SPP connect to visualAddress so it starts only after the disconnect
     * emits. The success handler is empty because the next step happens in onDeviceConnected. On
     * error, the dialog is dismissed, scanning resumes and the pending Wi-Fi flag is cleared so a
     * later SPP connection does not open Wi-Fi settings.
     */
    private void establishSPPConnection(String visualAddress) {
        Device device = DeviceManager.getInstance().getConnectedDevice();
        BLEDiscoverer.getInstance().stopDeviceSearch();
        SPPDiscoverer.getInstance().stopDeviceSearch();
        DisconnectionInstructions instructions = new DisconnectionInstructions(true);
        DeviceManager.getInstance().disconnectDevice(device, instructions).flatMap(device1 -> DeviceManager.getInstance().connectToDevice(ConnectionType.SPP, visualAddress))
                .subscribe(device1 -> {
                }, e -> {
                    mView.dismissProgressDialog();
                    startScan();
                    isWaitingForWifiSettingLaunch = false;
                });
    }

    /**
     * Uses BLE discovery when the phone supports BLE. Otherwise it uses SPP discovery, and only
     * when Bluetooth is enabled.
     */
    private void startScan() {
        if (ConnectionUtils.isBLESupported()) {
            if (ConnectionUtils.isBLESupported()) {
                BLEDiscoverer.getInstance().beginDeviceSearch();
            }
        } else {
            if (BTUtils.isBluetoothEnabled()) {
                SPPDiscoverer.getInstance().beginDeviceSearch();
            }
        }
    }

    /**
     * The event's contents are not read: any finished pairing opens Wi-Fi settings for this
     * presenter's device.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBluetoothPaired(BluetoothPairingFinishedEvent event) {
        NJCEventBus.get().post(new WifiSettingSelectedEvent(getDevice()));
    }

    @Override
    public void onAlexaSignedInSelected() {
        if (mView != null) {
            NJCEventBus.get().post(new AlexaSettingsSelectedEvent(getDevice()));
        }
    }

    /**
     * The new minutes value is written to the device, and mCurrentAutoSleepValue changes only on
     * success. If the write fails, the view is reset to the cached value, so the picker returns to
     * the last value the device accepted. Analytics records only successful changes.
     */
    @Override
    public void onAutoPowerOffChanged(AutoSleepValue timeValueMinutes) {
        if (getDevice() != null) {
            getDevice().setAutoSleepTime(timeValueMinutes.valueInMinutes)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                        FireLog.d(SpeakerSettingsPresenter.this, "Success to Set Auto Sleep value");
                        mCurrentAutoSleepValue = timeValueMinutes;
                        AnalyticsManager.get().registerAutoSleepTime(timeValueMinutes.valueInMinutes);
                    }, e -> {
                        FireLog.e(SpeakerSettingsPresenter.this, e, "Fail to Set Auto Sleep value");
                        if (mView != null) {
                            mView.setCurrentAutoPowerOffValue(mCurrentAutoSleepValue);
                        }
                    });
        }
    }

    /**
     * Only resolves the locale from the chosen display name and asks the view for confirmation;
     * nothing is sent to the speaker until onSpeakerLanguageConfirmed.
     */
    @Override
    public void onSpeakerLanguageChanged(int optionPosition, String optionName) {
        NJCLocale nextLocale = NJCLocale.fromDisplayName(optionName);
        mView.showSpeakerLanguageConfirmation(nextLocale);
    }

    /**
     * Builds three writes from the same locale. Each one maps the locale through the device's
     * version of a feature ID (769, 265 or 770) obtained from CenturionUtils.getFeatureVersion.
     * The AVS-locale write has onErrorReturn, so its failure is swallowed, and only earcon or
     * trigger-word failures fail the whole change.
     */
    @Override
    public void onSpeakerLanguageConfirmed(NJCLocale nextLocale) {
        FireLog.i(this, "Speaker language changed to %s.", nextLocale.getDisplayName());
        if (getDevice() != null) {
            Observable<?> setAvsLocale = getDevice()
                    .setAVSLocale(
                            AVSLocale.getLocaleID(nextLocale,
                                    CenturionUtils.getFeatureVersion(getDevice(), 769)))
                    .onErrorReturn(e -> null);
            Observable<?> setEarconLanguage = getDevice()
                    .setLanguage(EarconLanguage.getLanguage(nextLocale,
                            CenturionUtils.getFeatureVersion(getDevice(), 265)));
            Observable<?> setTriggerWordLanguage = getDevice()
                    .setTriggerWordLanguage(
                            WakeWordLanguage.getLocaleID(nextLocale,
                                    CenturionUtils.getFeatureVersion(getDevice(), 770)));

            // zip emits once each of the three sources has emitted, so currentLocale is updated
            // only after all three writes answer. On failure the picker is rolled back to
            // currentLocale before the error code is shown.
            Observable.zip(setAvsLocale, setEarconLanguage, setTriggerWordLanguage, (avsLocale, earconLanguage, wakeWordLanguage) -> avsLocale)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                        FireLog.d(SpeakerSettingsPresenter.this, "Success to set language");
                        currentLocale = nextLocale;
                    }, e -> {
                        FireLog.e(SpeakerSettingsPresenter.this, e, "Fail to set language");
                        displayCurrentLanguage();
                        if (mView != null) {
                            mView.showCantChangeLanguageError(getErrorMessageForSetLanguage(e));
                        }
                    });
        }
    }

    @Override
    public void onSpeakerLanguageConfirmationCanceled() {
        displayCurrentLanguage();
    }

    /**
     * Reports the device's error code as uppercase hex padded to two digits: code 5 gives "0x05"
     * and code 300 gives "0x12C". Locale.US keeps the formatting independent of the phone's
     * locale. Only the direct cause is inspected, so an exception of that type at any other depth
     * yields "UNKNOWN".
     */
    private String getErrorMessageForSetLanguage(Throwable throwable) {
        if (throwable.getCause() instanceof MessageErrorResultException) {
            MessageErrorResultException exception = (MessageErrorResultException) throwable.getCause();
            return String.format(Locale.US, "0x%02X", exception.getErrorCode());
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * The stored record is updated only after the device accepts the change; a failure is only
     * logged.
     */
    @Override
    public void onSpeakerSoundsToggled(boolean isChecked) {
        FireLog.i(this, "Speakers sounds changed to %b.", isChecked);
        if (getDevice() != null) {
            getDevice().setEarcon(isChecked)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                        FireLog.d(SpeakerSettingsPresenter.this, "Success to set Earcon");
                        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
                        if (deviceRec != null) {
                            deviceRec.setIsSpeakerSoundsEnabled(isChecked);
                            DeviceChronicler.get().recordDevice(deviceRec);
                        }
                    }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Fail to set Earcon"));
        }
    }

    @Override
    public void onFirmwareAutoUpdateSelected() {
        NJCEventBus.get().post(new SpeakerSettingsAutoUpdateSelectedEvent(mAddress));
    }

    /**
     * The progress dialog opens before the check. checkNewFirmware closes it for most statuses,
     * but CHECKING_FOR_UPDATE and NOT_CONNECTED leave it open until onOTAStatus handles the
     * result.
     */
    @Override
    public void onFirmwareUpdatePressed() {
        if (mView != null) {
            mView.showProgressDialog();
            checkNewFirmware();
        }
    }

    /**
     * A device that supports the broadcaster feature has its grouping state checked before the
     * update starts; any other device goes straight to FirmwareUpdateEvent.
     */
    @Override
    public void onFirmwareUpdateConfirmed() {
        Device device = getDevice();
        if (device != null) {
            if (device.isFeatureSupported(Features.iApolloBroadcaster.ID)) {
                checkBroadcasterStatusBeforeOTA();
            } else{
                NJCEventBus.get().post(new FirmwareUpdateEvent(getDevice()));
            }
        }
    }

    /**
     * A broadcaster state of 0 counts as a solo group, and only then is the firmware update
     * posted; any other state shows the stop-grouping message. A read error is only logged, so the
     * user sees no response.
     */
    private void checkBroadcasterStatusBeforeOTA() {
        Device device = getDevice();
        if (device != null) {
            device.getBroadcasterStatus().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(broadcasterStatus -> {
                        boolean isSoloGroup = broadcasterStatus.getState() == 0 ? true : false;
                        if (isSoloGroup) {
                            NJCEventBus.get().post(new FirmwareUpdateEvent(getDevice()));
                        } else {
                            showStopGroupingMessage();
                        }
                    }, e -> {
                        FireLog.e(SpeakerSettingsPresenter.this, e, "Can't ger broadcaster status");
                    });
        }
    }

    private void showStopGroupingMessage() {
        if (mView != null) {
            mView.showStopGroupingMessage();
        }
    }

    @Override
    public void onForgetSpeakerPressed() {
        mView.showForgetSpeakerConfirmationView();
    }

    /**
     * The disconnect runs asynchronously with null instructions, and its result is not awaited.
     * The record is forgotten and SpeakerRemovedEvent is posted straight away, even when no device
     * is connected.
     */
    @Override
    public void onForgetSpeakerConfirmed() {
        if (getDevice() != null) {
            DeviceManager.getInstance()
                    .disconnectDevice(getDevice(), null)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                    }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Unable disconnect device."));
        }

        DeviceChronicler.get().forgetDevice(getAddress());
        NJCEventBus.get().post(new SpeakerRemovedEvent());
    }

    /**
     * Falls back to the BROOKLYN model when no record exists for the address.
     */
    @Override
    public void onSnackbarLearnMorePressed() {
        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
        NJCEventBus.get().post(new ShowHelpEvent(deviceRec != null ? deviceRec.getModel() : DeviceModelID.BROOKLYN));
    }

    /**
     * The flag is set before leaving for Bluetooth settings, so onStart can restart the BLE search
     * when this screen comes back.
     */
    @Override
    public void onGoToBluetoothSettingsPressed() {
        scanBleAfterFragmentRestarted = true;
        NJCEventBus.get().post(new ConnectSPPEvent(1, getAddress()));
    }

    @Override
    public void onSpeakerPrivacySelected() {
        NJCEventBus.get().post(new PrivacySettingsEvent());
    }

    /**
     * Name and serial number come from the stored record, so they are shown even with no device.
     * The remaining items need a device. updateSpeakerConnected(true) runs first so that dialogs
     * close and controls are enabled before the independent async reads fill in their values.
     */
    @Override
    public void updateSettings() {
        updateSpeakerName();
        updateSpeakerSerialNumber();

        if (getDevice() != null) {
            updateSpeakerConnected(true);
            updateCurrentWifiNetwork();
            updatePowerSavingHeader();
            updateAutoPowerOffSetting();
            updateRemotePowerSetting();
            updateSpeakerSoundsSettings();
            updateSoundsHeader();
            updateMACAddress();
            updateSpeakerLanguageSetting();
            updateFirmwareAutoUpdateSetting();
            updateFirmwareVersion();
            updateAlexaSignInSignOut();
        } else {
            updateSpeakerConnected(false);
        }
    }

    /**
     * The stored state is shown at once, and then updateSpeakerSoundsValue replaces it with the
     * device's answer. A DeviceRec is required here, since it is read without a null check.
     */
    private void updateSpeakerSoundsSettings() {
        if (isEarconSoundsEnabled()) {
            mView.showSpeakerSoundsItem(true);
            mView.setSpeakerSoundsState(DeviceChronicler.get().getDeviceRec(getAddress()).getIsSpeakerSoundsEnabled());
            updateSpeakerSoundsValue();
        } else {
            mView.showSpeakerSoundsItem(false);
        }
    }

    /**
     * Asks CenturionUtils whether the earcon enable-sound function is supported under feature ID
     * 265 for mDevice.
     */
    private boolean isEarconSoundsEnabled() {
        return CenturionUtils.isFunctionSupported(mDevice, 265, Features.Earcon.Functions.ENABLE_SOUND);
    }

    /**
     * The device's value is written back to the record, so the no-device branch below shows the
     * last state that was read.
     */
    private void updateSpeakerSoundsValue() {
        if (getDevice() != null) {
            getDevice().getEarconState()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(isEnabled -> {
                        FireLog.d(this, "The Speaker sounds feature is " + (isEnabled ? "enabled" : "disabled"));
                        if (mView != null) {
                            mView.setSpeakerSoundsState(isEnabled);
                        }
                        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
                        if (deviceRec != null) {
                            deviceRec.setIsSpeakerSoundsEnabled(isEnabled);
                            DeviceChronicler.get().recordDevice(deviceRec);
                        }
                    }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Can't get BLERemoteOn state."));
        } else {
            if (mView != null) {
                mView.setSpeakerSoundsState(DeviceChronicler.get().getDeviceRec(getAddress()).getIsSpeakerSoundsEnabled());
            }
        }
    }

    /**
     * Reads the MAC from the device and shows its address string.
     */
    private void updateMACAddress() {
        getDevice().getMAC()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(mac -> {
                    if (mView != null) {
                        String smac = mac.getAddress();
                        mView.showSpeakerMac(smac);
                    }
                }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to read speaker OTA install mode."));
    }

    /**
     * The item is shown, and its value read, only when isRemotePowerSupported returns true;
     * otherwise it is hidden.
     */
    private void updateRemotePowerSetting() {
        if (mView == null) {
            return;
        }
        if (isRemotePowerSupported()) {
            mView.showRemotePowerItem(true);
            updateRemotePowerValue();
        } else {
            mView.showRemotePowerItem(false);
        }
    }

    /**
     * Follows the same pattern as updateSpeakerSoundsValue: the device's answer updates both the
     * view and the stored record, with the record as fallback when there is no device.
     */
    private void updateRemotePowerValue() {
        if (getDevice() != null) {
            getDevice().getBLERemoteOn()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(isEnabled -> {
                        FireLog.d(this, "The BLE Remote PowerOn feature is " + (isEnabled ? "enabled" : "disabled"));
                        if (mView != null) {
                            mView.setRemotePowerOn(isEnabled);
                        }
                        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
                        if (deviceRec != null) {
                            deviceRec.setIsRemotePowerOnEnabled(isEnabled);
                            DeviceChronicler.get().recordDevice(deviceRec);
                        }
                    }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Can't get BLERemoteOn state."));
        } else {
            if (mView != null) {
                mView.setRemotePowerOn(DeviceChronicler.get().getDeviceRec(getAddress()).getIsRemotePowerOnEnabled());
            }
        }
    }

    /**
     * Returns false when no device is connected; updatePowerSavingHeader uses the result to show
     * or hide the power-saving header.
     */
    @Override
    public boolean isAutoPowerOffFeatureAvailable() {
        if (getDevice() != null) {
            return getDevice().isFeatureSupported(Features.AutoSleep.ID);
        }
        return false;
    }

    /**
     * The record changes only on success. On failure the switch is set to the opposite of the
     * requested value, which puts it back where it was before the toggle.
     */
    @Override
    public void onRemotePowerToggled(boolean isChecked) {
        if (getDevice() != null) {
            getDevice().setBLERemoteOn(isChecked)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(o -> {
                        DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
                        if (deviceRec != null) {
                            deviceRec.setIsRemotePowerOnEnabled(isChecked);
                            DeviceChronicler.get().recordDevice(deviceRec);
                        }
                    }, e -> {
                        FireLog.e(SpeakerSettingsPresenter.this, e, "Can't set BLERemoteOn state.");
                        if (mView != null) {
                            mView.setRemotePowerOn(!isChecked);
                        }
                    });
        }
    }

    /**
     * Returns false when no device is connected; updateSoundsHeader uses the result to show or
     * hide the sounds header.
     */
    @Override
    public boolean isEarconsFeatureAvailable() {
        if (getDevice() != null) {
            return getDevice().isFeatureSupported(Features.Earcon.ID);
        }
        return false;
    }

    /**
     * Only the connected state changes on disconnect; values already on screen stay as they were.
     */
    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        updateSpeakerConnected(false);
    }

    /**
     * Every connection triggers a full refresh. When the new link is SPP and onWifiSelected is
     * waiting, the deferred flow finishes here: the dialog is dismissed, scanning restarts, the
     * flag is cleared and Wi-Fi settings open. The flag is cleared before posting so a later SPP
     * connection does not open them again.
     */
    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        updateSettings();

        if (connectionType == ConnectionType.SPP && isWaitingForWifiSettingLaunch) {
            mView.dismissProgressDialog();
            startScan();
            isWaitingForWifiSettingLaunch = false;
            NJCEventBus.get().post(new WifiSettingSelectedEvent(getDevice()));
        }
    }

    /**
     * hideAllDialogs runs on every change of connection state, so progress dialogs opened by
     * pending work close whenever the link comes up or drops.
     */
    private void updateSpeakerConnected(boolean connected) {
        if (mView != null) {
            mView.showSpeakerConnected(connected);
            mView.hideAllDialogs();
            mView.enableSettings(connected);
        }
    }

    /**
     * With no record or no stored name, the view keeps whatever name it showed before.
     */
    private void updateSpeakerName() {
        if (mView != null) {
            DeviceRec deviceRec = DeviceChronicler.get().getDeviceRec(getAddress());
            if (deviceRec == null) {
                return;
            }
            String deviceName = deviceRec.getName();
            if (deviceName != null) {
                mView.showSpeakerName(deviceName);
            }
        }
    }

    /**
     * Expects a DeviceRec for the address, since its serial number is read without a null check.
     */
    private void updateSpeakerSerialNumber() {
        if (mView != null) {
            mView.showSpeakerSerialNumber(DeviceChronicler.get().getDeviceRec(getAddress()).getSerialNumber());
        }
    }

    /**
     * Events for other addresses are ignored. A non-zero status with a cached SSID shows that
     * SSID. A zero status, or an empty cache, shows not connected; for example, status 1 with
     * nothing cached still shows not connected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkStatusChanged(NetworkStatusChangeEvent event) {
        if (event.device.getAddress().equals(mAddress)) {
            if (event.status != 0 && !TextUtils.isEmpty(lastConnectedWifi)) {
                if (mView != null) {
                    mView.showCurrentWifiNetworkName(lastConnectedWifi);
                }
            } else {
                if (mView != null) {
                    mView.showWifiNotConnected();
                }
            }
        }
    }

    /**
     * A successful read refreshes the SSID cache used by onNetworkStatusChanged. A failure shows
     * not connected but leaves the cache unchanged.
     */
    private void updateCurrentWifiNetwork() {
        Device device = getDevice();
        device.getConnectionInfo()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(connectionInfo -> {
                    lastConnectedWifi = connectionInfo.getSSID();
                    if (mView != null) {
                        mView.showCurrentWifiNetworkName(lastConnectedWifi);
                    }
                }, e -> {
                    FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to load connection info.");
                    if (mView != null) {
                        mView.showWifiNotConnected();
                    }
                });
    }

    /**
     * The view gets true for any state other than SIGNED_OUT, and false for SIGNED_OUT or a failed
     * read.
     */
    private void updateAlexaSignInSignOut() {
        if (getDevice() != null) {
            getDevice().getAVSClientState()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe((Integer avsState) -> {
                        if (mView != null) {
                            final boolean displaySignInPrompt = avsState != AVSClientStatus.SIGNED_OUT;
                            mView.showAlexaSignedIn(displaySignInPrompt);
                        }
                    }, (Throwable throwable) -> {
                        if (mView != null) {
                            mView.showAlexaSignedIn(false);
                        }
                    });
        }
    }

    private void updatePowerSavingHeader() {
        if (mView != null) {
            mView.showPowerSavingHeader(isAutoPowerOffFeatureAvailable());
        }
    }

    /**
     * The minutes are mapped through AutoSleepValue.fromSleepTimerValue and cached for rollback.
     * The control is enabled only after a successful read and disabled when the read fails.
     */
    private void updateAutoPowerOffSetting() {
        if (getDevice() != null) {
            getDevice().getAutoSleepTime()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(curSleepTimeMins -> {
                        FireLog.d(this, "Current auto sleep time is " + String.valueOf(curSleepTimeMins) + " min.");
                        mCurrentAutoSleepValue = AutoSleepValue.fromSleepTimerValue(curSleepTimeMins);
                        if (mView != null) {
                            mView.enableAutoPowerOff(true);
                            mView.setCurrentAutoPowerOffValue(mCurrentAutoSleepValue);
                        }
                    }, e -> {
                        FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to get Auto Sleep Time");
                        if (mView != null) {
                            mView.enableAutoPowerOff(false);
                        }
                    });
        }
    }

    private void updateSoundsHeader() {
        if (mView != null) {
            mView.showSoundsHeader(isEarconsFeatureAvailable());
        }
    }

    /**
     * The list holds the locales the device supports. getApiToUse supplies the device's locale,
     * which getCurrentLocale maps to an NJCLocale. If the read fails, currentLocale keeps the
     * default set in onStart.
     */
    private void updateSpeakerLanguageSetting() {
        mView.showSpeakerLanguageLocales(NJCLocale.getSupportedLocaleNames(getDevice()));
        NJCLocale.getApiToUse(getDevice())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(locale -> {
                    currentLocale = NJCLocale.getCurrentLocale(locale, getDevice());
                    FireLog.d(SpeakerSettingsPresenter.this, "Current speaker language - " + currentLocale.getDisplayName());
                    displayCurrentLanguage();
                }, e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to get speaker language."));
    }

    /**
     * Depends on onStart having set currentLocale; before that, the field is null.
     */
    private void displayCurrentLanguage() {
        if (mView != null) {
            mView.showSpeakerLanguageOption(currentLocale.getDisplayName());
        }
    }

    /**
     * Install mode 0 means auto-update is on. The cache is only refreshed when a view is attached,
     * and a failed read shows the cached value instead.
     */
    private void updateFirmwareAutoUpdateSetting() {
        getDevice().getOTAInstallMode()
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(value -> {
                            if (mView != null) {
                                isAutoUpdateOn = value == 0;
                                mView.showFirmwareAutoUpdateOn(value == 0);
                            }
                        },
                        e -> {
                            FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to read speaker OTA install mode.");
                            if (mView != null) {
                                mView.showFirmwareAutoUpdateOn(isAutoUpdateOn);
                            }
                        });
    }

    /**
     * Shows the firmware revision string exactly as the device reports it.
     */
    private void updateFirmwareVersion() {
        Device device = getDevice();
        if (device != null) {
            device.getFirmwareRevision()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(s -> {
                                if (mView != null) {
                                    mView.showCurrentFirmwareVersion(s);
                                }
                            },
                            e -> FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to get the firmware version."));
        }
    }

    /**
     * Handles the status the device reports. Up to date closes the dialog and says so. New
     * firmware available closes the dialog and shows the version decoded from the status parameter
     * by VersionUtils. Not connected starts a device-side check. Checking for update keeps the
     * dialog open. In the last two cases the outcome arrives later as an OTAStatusEvent. Any other
     * status, or an error, only closes the dialog.
     */
    private void checkNewFirmware() {
        getDevice().getOTAInfo().compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(otaInfo -> {
                    int otaStatus = otaInfo.getStatus();
                    switch (otaStatus) {
                        case OTAStatus.FIRMWARE_UP_TO_DATE:
                            dismissProgressDialog();
                            showNewVersionNotAvailable();
                            break;
                        case OTAStatus.CHECKING_FOR_UPDATE:
                            break;
                        case OTAStatus.NEW_FIRMWARE_AVAILABLE:
                            dismissProgressDialog();
                            String newVersion = VersionUtils.versionToString(otaInfo.getParam());
                            showNewVersionAvailable(newVersion);
                            break;
                        case OTAStatus.NOT_CONNECTED:
                            initiateOTACheck();
                            break;
                        default:
                            dismissProgressDialog();
                    }
                }, e -> {
                    dismissProgressDialog();
                    FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to load OTA info");
                });
    }

    /**
     * Leaves discovery handling entirely to the base presenter.
     */
    @Override
    protected void onDeviceFound(IDiscoveryInfo info) {
        super.onDeviceFound(info);
    }

    /**
     * These helpers wrap view calls that async callbacks make, so each one is skipped when no view
     * is attached.
     */
    private void dismissProgressDialog() {
        if (mView != null) {
            mView.dismissProgressDialog();
        }
    }

    private void showNewVersionNotAvailable() {
        if (mView != null) {
            mView.showFirmwareNotAvailable();
        }
    }

    private void showNewVersionAvailable(String newVersion) {
        if (mView != null) {
            mView.showFirmwareAvailable(newVersion);
        }
    }

    /**
     * Success only logs; the check's result arrives as an OTAStatusEvent handled by onOTAStatus.
     * Only an error closes the progress dialog here.
     */
    private void initiateOTACheck() {
        if (getDevice() != null) {
            getDevice().initiateOTACheck()
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            o -> FireLog.i(SpeakerSettingsPresenter.this, "Starting initiate OTA check."),
                            e -> {
                                dismissProgressDialog();
                                FireLog.e(SpeakerSettingsPresenter.this, e, "Failed to start initiate OTA check.");
                            });
        }
    }

    /**
     * Event-driven counterpart to the switch in checkNewFirmware, for results that arrive after a
     * device-side check starts. Up to date and new firmware are handled the same way as there, and
     * any of the three failure statuses only closes the dialog. Statuses not listed, such as
     * CHECKING_FOR_UPDATE, leave the dialog open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOTAStatus(OTAStatusEvent event) {
        final int otaStatus = event.mOTAInfo.getStatus();
        switch (otaStatus) {
            case OTAStatus.FIRMWARE_UP_TO_DATE:
                dismissProgressDialog();
                showNewVersionNotAvailable();
                dismissProgressDialog();
                break;
            case OTAStatus.NEW_FIRMWARE_AVAILABLE:
                dismissProgressDialog();
                String newVersion = VersionUtils.versionToString(event.mOTAInfo.getParam());
                showNewVersionAvailable(newVersion);
                break;
            case OTAStatus.CHECK_FAIL:
            case OTAStatus.DOWNLOAD_FAIL:
            case OTAStatus.VALIDATION_FAIL:
                dismissProgressDialog();
                break;
        }
    }

    private boolean isRemotePowerSupported() {
        return false;
    }
}
