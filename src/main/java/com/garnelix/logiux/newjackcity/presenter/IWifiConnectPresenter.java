/*
 * Declares the Wi-Fi connect actions (connect, credential changes, retry association, finish,
 * cancel, security type selection and two help actions) plus an isConnecting query.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IWifiConnectPresenter extends IPresenter {
	boolean isConnecting();

	void onConnectPressed();

	void onCredentialsChanged();

	void onRetryAssociationPressed();

	void onFinishPressed();
	void onCancelPressed();

	void onSecurityTypeSelected(String securityType);

	void onHelpPressed();
	void onGetHelpPressed();
}
