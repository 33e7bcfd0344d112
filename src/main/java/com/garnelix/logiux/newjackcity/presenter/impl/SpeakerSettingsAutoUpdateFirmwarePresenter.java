/*
 * Shows the speaker's firmware version and lets the user switch automatic firmware installation on
 * or off. onStart reads the firmware revision and the OTA install mode from the device; mode 0
 * shows the switch on and any other value shows it off. A toggle writes the new mode and sets the
 * switch at once, without waiting for the write. On failure it shows an error toast and re-reads
 * the mode, so the switch returns to what the speaker reports. A missing device or any
 * disconnection closes the view.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.text.TextUtils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.analytics.AnalyticsManager;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.ISpeakerSettingsAutoUpdateFirmwarePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.ISpeakerSettingsAutoUpdateFirmwareView;
import com.garnelix.ue.centurion.connection.ConnectionType;

public class SpeakerSettingsAutoUpdateFirmwarePresenter
        extends DeviceDependentPresenter<ISpeakerSettingsAutoUpdateFirmwareView>
        implements ISpeakerSettingsAutoUpdateFirmwarePresenter {

    /**
     * Raw install mode values written by onAutoUpdateToggled and read back by
     * updateFirmwareAutoUpdateSetting.
     */
    private static final int OTA_INSTALL_MODE_AUTOMATIC = 0;
    private static final int OTA_INSTALL_MODE_MANUAL = 1;

    public SpeakerSettingsAutoUpdateFirmwarePresenter(String deviceAddress) {
        super(deviceAddress);
    }

    @Override
    public void onStart() {
        super.onStart();

        updateFirmwareVersion();
        updateFirmwareAutoUpdateSetting();
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        // A disconnection of any connection type closes the screen.
        closeView();
    }

    @Override
    public void onAutoUpdateToggled(boolean toggled) {
        // With no device, the error toast is shown before the screen closes.
        if (getDevice() == null) {
            onAutoUpdateToggleError();
            closeView();

            return;
        }

        // toggled true writes 0 (automatic) and false writes 1 (manual).
        getDevice().setOTAInstallMode(toggled ? OTA_INSTALL_MODE_AUTOMATIC : OTA_INSTALL_MODE_MANUAL)
                   .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                   .subscribe(success -> {
                       FireLog.i(this, "Firmware auto update turned %s.", toggled ? "on" : "off");
                       AnalyticsManager.get().registerOtaAutoUpdate(toggled);
                   }, error -> {
                       // The failed write is followed by a re-read, so the switch set
                       // optimistically below is corrected to the speaker's actual mode.
                       FireLog.e(this, error, "Firmware auto update failed to turn %s.", toggled ? "on" : "off");

                       onAutoUpdateToggleError();
                       updateFirmwareAutoUpdateSetting();
                   });

        // The switch follows the user's choice immediately; only the error path above can move it
        // back.
        if (mView != null) {
            mView.showFirmwareAutoUpdateOn(toggled);
        }
    }

    private void updateFirmwareVersion() {
        if (getDevice() == null) {
            return;
        }

        getDevice().getFirmwareRevision()
                   .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                   .subscribe(firmwareVersion -> {
                       // A null or empty version string leaves the current text unchanged.
                       if (mView != null && !TextUtils.isEmpty(firmwareVersion)) {
                           mView.showCurrentVersion(firmwareVersion);
                       }
                   }, error -> FireLog.e(this, error, "Failed to get the firmware version."));
    }

    private void onAutoUpdateToggleError() {
        if (mView != null) {
            mView.showErrorToast(R.string.speaker_settings_error_fw_auto_update_change_failed);
        }
    }

    private void closeView() {
        if (mView != null) {
            mView.close();
        }
    }

    private void updateFirmwareAutoUpdateSetting() {
        // Called from onStart and after a failed write; with no device it also shows the toast and
        // closes the screen.
        if (getDevice() == null) {
            onAutoUpdateToggleError();
            closeView();

            return;
        }

        getDevice().getOTAInstallMode()
                   .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                   .subscribe(otaMode -> {
                       if (mView != null) {
                           // Example: a read of 1 shows the switch off, and only 0 shows it on.
                           mView.showFirmwareAutoUpdateOn(otaMode == OTA_INSTALL_MODE_AUTOMATIC);
                       }
                   }, error -> {
                       FireLog.e(this, error, "Failed to read speaker OTA install mode.");

                       if (mView != null) {
                           // A failed read shows the switch off rather than leaving it unset.
                           mView.showFirmwareAutoUpdateOn(false);
                       }
                   });
    }
}
