/*
 * Exposes four typed fields as Strings and one error call per field rule, plus an
 * email-already-used error and a call that clears all of them.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ILoginSignUpView extends IView {
	String getTypedFirstName();
	String getTypedLastName();
	String getTypedEmail();
	String getTypedPassword();

	void showErrorInvalidEmail();
	void showErrorFirstNameRequired();
	void showErrorLastNameRequired();
	void showErrorInvalidPassword();
	void showErrorEmailUsed();
	void clearErrors();
}
