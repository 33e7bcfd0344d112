/*
 * Finishes speaker onboarding. When the user taps Finish or Set up another, it uses the device it
 * already holds, or first connects to the stored address. It then pushes default settings to the
 * speaker and records it with DeviceChronicler, and finally posts an event that picks the next
 * step. The settings writes (earcon language, wake-word language, OTA install mode, remote
 * power-on) each run on background schedulers and are only logged. onStart must run before any
 * button press, because it picks the connection type that connectAndClaim uses.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.OnboardingCompleteEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SetupAnotherSpeakerEvent;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.manager.DeviceChronicler;
import com.garnelix.logiux.newjackcity.presenter.IOnboardingSetupDonePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IOnboardingSetupDoneView;
import com.garnelix.ue.centurion.DeviceManager;
import com.garnelix.ue.centurion.connection.ConnectionType;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.device.EarconLanguage;
import com.garnelix.ue.centurion.device.WakeWordLanguage;
import com.garnelix.ue.centurion.devicedata.DeviceRecordData;
import com.garnelix.ue.centurion.feature.Features;
import com.garnelix.ue.centurion.utils.CenturionUtils;
import com.garnelix.ue.centurion.utils.ConnectionUtils;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.Locale;

import rx.Observable;

public class OnboardingSetupDonePresenter extends DeviceDependentPresenter<IOnboardingSetupDoneView> implements IOnboardingSetupDonePresenter {

    /**
     * Becomes true only after the hardware-info path has recorded the speaker. It stays false when
     * that path fails and in the fallback branch.
     */
    private boolean isSetupDone = false;
    /**
     * Set in onStart and read only by connectAndClaim, to open a connection when no device object
     * is held.
     */
    private ConnectionType mSpeakerConnectionType;
    /**
     * Discovery info version supplied by the caller. It is stored with the record and decides the
     * remote power-on support flag.
     */
    private int mDiscoveryInfoVersion;

    public OnboardingSetupDonePresenter(String address, int discoveryVersion) {
        super(address);
        this.mDiscoveryInfoVersion = discoveryVersion;
    }

    @Override
    public void onFinishPressed() {
        if (mView != null) {
            mView.showProgressDialog();
        }
        // With no device object yet, the speaker is connected first. The progress dialog stays up
        // until onStop, or until a connect or read failure dismisses it.
        if (getDevice() != null) {
            claimSpeaker(getDevice(), true);
        } else {
            connectAndClaim(true);
        }
    }

    /**
     * Same flow as onFinishPressed, but the false flag makes the claim post
     * SetupAnotherSpeakerEvent instead of completing onboarding.
     */
    @Override
    public void onSetupAnotherClicked() {
        if (mView != null) {
            mView.showProgressDialog();
        }
        if (getDevice() != null) {
            claimSpeaker(getDevice(), false);
        } else {
            connectAndClaim(false);
        }
    }

    @Override
    public boolean canHandleSpeakerDisconnected() {
        // Reports that a disconnect can be handled only once the speaker record has been written,
        // not while setup is still in progress.
        return this.isSetupDone;
    }

    @Override
    public void onStart() {
        super.onStart();
        // An existing device keeps its own transport. Otherwise BLE is chosen when the phone
        // supports it, with SPP as the fallback.
        if (getDevice() != null) {
            mSpeakerConnectionType = getDevice().getConnection().getConnectionType();
        } else {
            if (ConnectionUtils.isBLESupported()) {
                mSpeakerConnectionType = ConnectionType.BLE;
            } else {
                mSpeakerConnectionType = ConnectionType.SPP;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closing the dialog here covers the success paths, where claimSpeaker never dismisses it
        // itself.
        if (mView != null) {
            mView.dismissProgressDialog();
        }
    }

    private void connectAndClaim(final boolean finishOnboarding) {
        // The connection runs on background schedulers. On success the new device is claimed with
        // the same finishOnboarding flag; on error the dialog is closed and a toast is shown.
        DeviceManager.getInstance().connectToDevice(mSpeakerConnectionType, getAddress())
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(device -> {claimSpeaker(device, finishOnboarding);},
                        e -> {
                            if (mView != null) {
                                mView.dismissProgressDialog();
                                mView.showErrorToast("Speaker unavailable");
                            }
                        });
    }

    private void claimSpeaker(final Device device, final boolean finishOnboarding) {
        // The four settings writes are started without waiting for them. Their results are only
        // logged and never hold up or fail the claim.
        setSpeakerLanguage(device, Locale.getDefault());
        setTriggerWordLanguage(device, Locale.getDefault());
        setAutoInstallOtaOnByDefault(device);
        setRemotePowerOnFeatureEnabled(device);

        if (device.isFeatureSupported(Features.DeviceInfo.ID)) {
            // zip waits for one value from each of the three reads and builds a DeviceRecordData
            // from them. An error in any read goes to the error handler below, and nothing is
            // recorded.
            Observable.zip(device.getHardwareInfo(),
                    device.getName(),
                    device.getSerialNumber(),
                    DeviceRecordData::new)
                    .flatMap(deviceRecordData -> {
                        // Records the speaker stamped with the current time in milliseconds.
                        // Remote power-on support comes from the discovery version rather than
                        // from a device read.
                        DeviceChronicler.get().recordDevice(device.getAddress(),
                                device.getConnection().getConnectionType(),
                                deviceRecordData.name,
                                deviceRecordData.hardwareInfo.getColor(),
                                deviceRecordData.hardwareInfo.getModel(),
                                deviceRecordData.serialNumber,
                                System.currentTimeMillis(),
                                CenturionUtils.isRemotePowerOnSupported(mDiscoveryInfoVersion),
                                true,
                                true,
                                mDiscoveryInfoVersion);
                        // The emitted value is ignored; it only triggers the subscriber once
                        // recording has finished.
                        return Observable.just(null);
                    })
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe((unused) -> {
                                this.isSetupDone = true;
                                // Only this path logs the intro-complete analytics event. The
                                // fallback branch posts the same bus events without it.
                                if (finishOnboarding) {
                                    AnalyticsManager.get().eventIntroComplete();
                                    NJCEventBus.get().post(new OnboardingCompleteEvent());
                                } else {
                                    NJCEventBus.get().post(new SetupAnotherSpeakerEvent());
                                }
                            },
                            e -> {
                                FireLog.e(this, e, "Failed to read speaker hardware info.");
                                if (mView != null) {
                                    mView.dismissProgressDialog();
                                    mView.showErrorToast("Speaker unavailable");
                                }
                            });
        } else {
            // Speaker can't report its hardware info, so record fixed default name, color and model
            DeviceChronicler.get().recordDevice(device.getAddress(),
                    device.getConnection().getConnectionType(),
                    "MAXIMUS",
                    261,
                    4,
                    "",
                    System.currentTimeMillis(),
                    false,
                    false,
                    false,
                    mDiscoveryInfoVersion);
            // The event is posted straight after the synchronous record call, and isSetupDone is
            // left unchanged.
            if (finishOnboarding) {
                NJCEventBus.get().post(new OnboardingCompleteEvent());
            } else {
                NJCEventBus.get().post(new SetupAnotherSpeakerEvent());
            }
        }
    }

    private void setRemotePowerOnFeatureEnabled(Device device) {
        if (device.isFeatureSupported(Features.RemotePowerSet.ID)) {
            // Reads the current remote-on preference and writes true only when it is off. If it is
            // already on, the filter drops the value, nothing is written and neither log line
            // runs.
            device.getBLERemoteOn()
                    .filter(remoteOnPref -> !remoteOnPref)
                    .flatMap(remoteOnPref -> device.setBLERemoteOn(true))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            i -> FireLog.i(this, "success enable remote power on"),
                            e -> FireLog.i(this, "unable to set remote power on feature")
                    );
        }
    }

    private void setAutoInstallOtaOnByDefault(Device device) {
        if(device.isFeatureSupported(Features.OTA.ID)) {
            // Sends install mode 0, which the log messages describe as turning auto OTA on.
            device.setOTAInstallMode(0)
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            data -> FireLog.d(this, "Success - Set Auto OTA ON"),
                            e -> FireLog.e(this, e, "Unable to set Auto OTA ON"));
        }
    }

    private void setSpeakerLanguage (Device device, Locale locale){
        if (device.isFeatureSupported(Features.Earcon.ID)) {
            // Maps the phone locale to an earcon language, using the version that getDevice
            // reports for feature 265 rather than the version of the device parameter.
            device.setLanguage(EarconLanguage.getLanguage(NJCLocale.getLocale(locale), CenturionUtils.getFeatureVersion(getDevice(), 265)))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            data -> FireLog.d(this, "Success - Set Earcon Language"),
                            e -> FireLog.e(this, e, "Unable to set Earcon Language"));
        }
    }

    private void setTriggerWordLanguage (Device device, Locale locale) {
        if (device.isFeatureSupported(Features.FarField.ID)) {
            device.setTriggerWordLanguage(getWakeWordLocale(NJCLocale.getLocale(locale)))
                    .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                    .subscribe(
                            data -> FireLog.d(this, "Success - Set TriggerWordLanguage"),
                            e -> FireLog.e(this, e, "Unable to set TriggerWordLanguage"));
        }
    }

    private int getWakeWordLocale(NJCLocale njcLocale) {
        // New Zealand and Australian locales skip the table lookup: with feature version 2 or
        // higher they get 3 (for example, version 2 gives 3), and with a lower version such as 1
        // they get 1. Every other locale goes to WakeWordLanguage.getLocaleID with the version.
        int version = CenturionUtils.getFeatureVersion(getDevice(), 770);
        return NJCLocale.isNewzealandLocale(njcLocale) || NJCLocale.isAustraliaLocale(njcLocale) ? version >= 2 ? 3 : 1 : WakeWordLanguage.getLocaleID(njcLocale, version);
    }
}
