/*
 * Declares a reader for the typed email plus calls to show and clear the invalid-email error.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ILoginResetPasswordView extends IView {
	String getTypedEmail();
	void showErrorInvalidEmail();
	void clearErrors();
}
