/*
 * Declares the Wi-Fi connection info actions: forgetting the network or connecting to it.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IWifiConnectionInfoPresenter extends IPresenter {
	void onForgetNetworkPressed();
	void onConnectNetworkPressed();
}
