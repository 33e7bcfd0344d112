/*
 * Declares pairing outcome calls such as timeout, success and progress. setFlag passes a boolean
 * named waitForPairResult into the view.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISecureSPPView extends IView{
	void setFlag(boolean waitForPairResult);

	void showPairingTimeoutError();

	void showSuccess();

	void openBluetoothSettings();

	void popFragment();

	void showProgress(boolean show);
}
