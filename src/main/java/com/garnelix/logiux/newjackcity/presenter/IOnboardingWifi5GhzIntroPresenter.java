/*
 * Declares the 5 GHz Wi-Fi intro step's continue and instruction actions.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IOnboardingWifi5GhzIntroPresenter extends IPresenter {
	void onContinuePressed();
	void onInstructionPressed();
}
