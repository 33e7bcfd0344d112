/*
 * Declares one connected-state call per music service, and each takes a boolean so one call can
 * show either state.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IMusicServicesSetupView extends IView {
	void showDeezerConnected(boolean connected);

	void showSpotifyConnected(boolean connected);

	void showPandoraConnected(boolean connected);
}
