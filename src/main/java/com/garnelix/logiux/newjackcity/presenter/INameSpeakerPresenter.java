/*
 * Declares the speaker-naming actions: continue, generate a name, and react to changes in the
 * typed name.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface INameSpeakerPresenter extends IPresenter {
	void onContinuePressed();

	void onGenerateNamePressed();

	void onTypedNameChanged(String inputChar);

}
