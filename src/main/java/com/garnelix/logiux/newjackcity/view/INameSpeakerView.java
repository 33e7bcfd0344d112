/*
 * Shows a speaker name, reads back the typed name, and turns the continue button on or off.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface INameSpeakerView extends IView {
	void updateSpeakerName(String speakerName);
	String getTypedSpeakerName();
	void enableContinueButton(boolean enabled);
}
