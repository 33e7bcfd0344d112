/*
 * Declares four navigation targets for this screen: home, onboarding, developer options and the
 * tour.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IGetStartedView extends IView {
	void showHome();

	void showOnboarding();

	void showDevOptions();

	void showTakeTour();
}
