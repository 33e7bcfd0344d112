/*
 * Declares the onboarding presenter's inputs: discovery results, device connect and disconnect
 * events, and user actions for help, quitting setup, reconnecting and resuming.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.discovery.DiscoveryInfo;

public interface IOnboardingPresenter extends IPresenter {
    void onDeviceFound(DiscoveryInfo info);

    void deviceDisconnected(String address);
    void deviceConnected(Device device);

    void onHelpPressed();

    void onQuitSetupPressed();

    void reconnectPressed();

    void onResume();
}
