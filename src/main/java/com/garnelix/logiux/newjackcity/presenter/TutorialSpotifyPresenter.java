/*
 * Opens a fixed Spotify web page when learn more is pressed on the Spotify tutorial screen; it
 * does nothing else.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ITutorialSpotifyView;

public class TutorialSpotifyPresenter extends Presenter<ITutorialSpotifyView> implements ITutorialSpotifyPresenter {

    private static final String LINK_LEARN_MORE = "https://www.spotify.com/amazonalexa/";

    @Override
    public void onLearnMorePressed() {
        mView.openUrl(LINK_LEARN_MORE);
    }

}
