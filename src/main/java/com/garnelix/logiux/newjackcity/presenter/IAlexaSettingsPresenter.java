/*
 * Callbacks for a settings view: sign-in, sign-out with a confirm step, the outcome of a login
 * (token and user id, cancel or error), two menu selections and a Bluetooth sign-in confirmation.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IAlexaSettingsPresenter extends IPresenter {

    void onSignInPressed();

    void onAmazonLoginSuccess(String accessToken, String userId);

    void onAmazonLoginCancel();

    void onAmazonLoginError(Exception ex);

    void onSignOutPressed();

    void onSignOutConfirmed();

    void onDownloadAlexaAppSelected();

    void onThingsToAskAlexaSelected();

    void onSecureAVSSigninBTConfirmation();
}
