/*
 * Declares the Spotify info screen's link actions: third-party licenses, going to Spotify, the
 * Alexa link and the premium account.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ISpotifyInfoPresenter extends IPresenter {
    void onThirdPartyLicensesClicked();

    void onGoToSpotifyClicked();

    void onAlexaLinkClicked();

    void onPremiumAccountLinkClicked();
}
