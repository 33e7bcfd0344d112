/*
 * Exposes the typed email and password as Strings and lets a caller show or clear errors for those
 * two fields.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ILoginSignInView extends IView {
	String getTypedEmail();
	String getTypedPassword();

	void showErrorInvalidEmail();
	void showErrorPasswordRequired();
	void clearErrors();
}
