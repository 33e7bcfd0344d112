/*
 * Declares navigation among login screens; sign-in, reset-password and account-exists each take an
 * email to carry forward. It also exposes its Activity and a lookup for string resources.
 */
package com.garnelix.logiux.newjackcity.view;

import android.app.Activity;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ILoginView extends IView {
	void showLanding();
	void showSignUp();
	void showSignIn(String email);
	void showMain();
	void showResetPassword(String email);
	void showAccountExists(String email);
	Activity getActivity();
	void showTerms();
	String getString(int resId);
}
