/*
 * Declares one action that opens the Bluetooth settings from the pairing info screen.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ISpeakerPairInfoPresenter extends IPresenter {
	void onShowBluetoothSettingsButtonPressed();
}
