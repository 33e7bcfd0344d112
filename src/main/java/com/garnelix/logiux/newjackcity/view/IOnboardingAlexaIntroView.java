/*
 * Declares three outcomes for this step: the Alexa login, a skip-setup alert and a no-internet
 * notice.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IOnboardingAlexaIntroView extends IView {
	void showAlexaLogin();

	void showSkipSetupAlert();

	void showInternetDisabled();
}
