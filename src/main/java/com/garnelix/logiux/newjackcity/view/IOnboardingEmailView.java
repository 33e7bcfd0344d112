/*
 * Declares the email step's states (entry, progress and completion) plus three errors;
 * getTypedEmail returns the entered text.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IOnboardingEmailView extends IView {
	void showEmailEntry();
	void showEmailEntryProgress();
	void showEmailProgressComplete();
	void showInvalidEmail();
	void showNoInternetConnectionError();
	void showServerError();
	String getTypedEmail();
}
