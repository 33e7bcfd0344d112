/*
 * Adapts the shared firmware update flow for the settings screen. When an update is available and
 * ready, it starts installing at once with no prompt. On a disconnect, it closes the view unless
 * canHandleSpeakerDisconnected reports that the base flow can handle it.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.impl.FirmwareUpdatePresenter;
import com.garnelix.ue.centurion.connection.ConnectionType;

public class SettingsFirmwareUpdatePresenter extends FirmwareUpdatePresenter {

    public SettingsFirmwareUpdatePresenter(String deviceId) {
        super(deviceId);
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType connectionType) {
        if (!canHandleSpeakerDisconnected()) {
            closeView();
        }
    }

    @Override
    protected void onUpdateAvailableAndReady() {
        onInstallUpdatePressed();
    }

    private void closeView() {
        if (mView != null) {
            mView.close();
        }
    }
}
