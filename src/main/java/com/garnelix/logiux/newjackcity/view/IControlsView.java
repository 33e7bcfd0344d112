/*
 * Declares navigation calls that each take the Device to show, plus goBack, which takes no
 * argument.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.device.Device;

public interface IControlsView extends IView {
	void showSpeakerControls(Device device);

	void showFirmwareUpdate(Device device);

	void showSpeakerEQ(Device device);

	void showSpeakerSettings(Device device);

	void goBack();
}
