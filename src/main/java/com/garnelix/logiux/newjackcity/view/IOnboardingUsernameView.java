/*
 * Returns the typed username and can mark it as invalid.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IOnboardingUsernameView extends IView {
	void showInvalidUsername();
	String getTypedUsername();
}
