/*
 * Declares two operations: showing the firmware update for a Device, and closing the view.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.device.Device;

public interface IFirmwareView extends IView {
	void showFirmwareUpdate(Device device);

	void closeView();
}
