/*
 * Declares the profile screen's actions: changing the profile image and logging out.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IProfilePresenter extends IPresenter {

	void onChangeProfileImagePressed();

	void onLogoutPressed();

}
