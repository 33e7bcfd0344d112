/*
 * Declares a Bluetooth pairing screen's state query and display steps. runOnUIThread lets code
 * running on other threads hand work back to the implementer.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IBTPairingView extends IView {
	boolean isBluetoothPaired();

	void showInstructions();

	void showPairing();

	void showPaired();

	void openBluetoothSettings();

	void showSkipPairingConfirmation();

	void popFragment();

	void hideSkipButton();

	/**
	 * Takes a Runnable for the implementation to run on its UI thread.
	 */
	void runOnUIThread(Runnable runnable);
}
