/*
 * Offers the same naming calls as INameSpeakerView, plus updateSpeakerColor, which takes an int
 * resource id.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IOnboardingNameSpeakerView extends IView {
	void updateSpeakerColor(int resId);
	void updateSpeakerName(String speakerName);
	String getTypedSpeakerName();
	void enableContinueButton(boolean enabled);
}
