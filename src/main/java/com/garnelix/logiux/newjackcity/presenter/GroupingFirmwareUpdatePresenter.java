/*
 * Adapts the base firmware update presenter for grouping. A ready update installs at once without
 * a prompt, and finish closes the view. A lost speaker closes the view unless the base can handle
 * the disconnect, and a reconnect resumes through onSpeakerReconnected and stops the OTA failure
 * timer.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.impl.FirmwareUpdatePresenter;
import com.garnelix.ue.centurion.connection.ConnectionType;

public class GroupingFirmwareUpdatePresenter extends FirmwareUpdatePresenter {

    public GroupingFirmwareUpdatePresenter(String address) {
        super(address);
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

    protected void closeView() {
        if (mView != null) {
            mView.close();
        }
    }

    @Override
    protected void showUpdateSuccessful() {
        super.showUpdateSuccessful();
        if (mView != null) {
            // Labels the finish button by the connection type stored in the base presenter.
            mView.setFinishButtonText(mSpeakerConnectionType);
        }
    }

    @Override
    public void onFinishPressed() {
        closeView();
    }

    @Override
    protected void onDeviceConnected(ConnectionType connectionType) {
        onSpeakerReconnected();
        stopOTAFailedTimer();
    }
}
