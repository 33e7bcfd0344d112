/*
 * Maps each link and button on the Spotify info screen to a single view call. Three open fixed web
 * pages: Alexa support, the Premium page and the third-party licenses page. One asks the view to
 * open the Spotify app by its Android package name, not by a URL. No state is kept between calls.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ISpotifyInfoView;

public class SpotifyInfoPresenter extends Presenter<ISpotifyInfoView> implements ISpotifyInfoPresenter {

    private static final String SPOTIFY_APP_PACKAGE = "com.spotify.music";
    private static final String LINK_ALEXA = "https://support.spotify.com/article/spotify-on-alexa-devices/";
    private static final String LINK_PREMIUM = "https://www.spotify.com/premium/";
    private static final String LINK_THIRD_PARTY_LICENSES = "https://developer.spotify.com/legal/third-party-licenses/#embedded-sdk-third-party-licenses";

    @Override
    public void onAlexaLinkClicked() {
        mView.openUrl(LINK_ALEXA);
    }

    @Override
    public void onGoToSpotifyClicked() {
        mView.openApp(SPOTIFY_APP_PACKAGE);
    }

    @Override
    public void onPremiumAccountLinkClicked() {
        mView.openUrl(LINK_PREMIUM);
    }

    @Override
    public void onThirdPartyLicensesClicked() {
        mView.openUrl(LINK_THIRD_PARTY_LICENSES);
    }

}
