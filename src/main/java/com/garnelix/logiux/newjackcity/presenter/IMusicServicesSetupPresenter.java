/*
 * Declares a query for whether any service is connected, selection callbacks for Spotify, Pandora
 * and Deezer, and a done action.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IMusicServicesSetupPresenter extends IPresenter {

	boolean isAnyServiceConnected();

	void onSpotifySelected();

	void onPandoraSelected();

	void onDeezerSelected();


	void onDoneButtonPressed();
}
