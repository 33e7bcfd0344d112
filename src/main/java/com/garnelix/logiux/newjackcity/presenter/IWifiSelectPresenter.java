/*
 * Declares the Wi-Fi selection actions: choosing a listed WiFi or another network, stopping the
 * scan, refreshing, and help.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IWifiSelectPresenter extends IPresenter {
	void onWifiSelected(WiFi selectedWifi);

	void onOtherWifiSelected();

	void stopWifiScan();

	void onRefreshRequested();

	void onHelpPressed();
}
