/*
 * Declares a single learn-more action for the Spotify tutorial screen.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ITutorialSpotifyPresenter extends IPresenter {
    void onLearnMorePressed();
}
