/*
 * Displays the user's name, email and a profile image taken from a URL, and can close itself.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IProfileView extends IView {
	void showUserName(String name);
	void showUserEmail(String email);
	void showProfileImageFromURL(String url);
	void closeView();
}
