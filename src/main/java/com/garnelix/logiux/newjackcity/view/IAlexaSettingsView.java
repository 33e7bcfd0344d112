/*
 * Declares what an Alexa settings screen can show: login, language choices, signed-in state,
 * sign-out confirmation, pairing and connectivity alerts, and an intro. Languages arrive as
 * NJCLocale values, and errors arrive as int resource ids.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.utils.NJCLocale;

import java.util.Collection;

public interface IAlexaSettingsView extends IView {
	/**
	 * Takes two URL strings, the login address and the one named as its redirect target.
	 */
	void showAlexaLogin(String url, String redirectUrl);

	void setAlexaLanguages(Collection<NJCLocale> locales);

	void setCurrentAlexaLanguage(NJCLocale locale);

	void showLoggedIn();

	/**
	 * Takes the current speaker as an int resource id, not a name string.
	 */
	void showCantChangeLanguageError(int currentSpeakerResId);

	void showSignOutConfirmationView();

	void showBTPairAlert();

	void hideAlexaLanguage();

	void showInternetDisabled();

	void showAlexaIntroView();
}
