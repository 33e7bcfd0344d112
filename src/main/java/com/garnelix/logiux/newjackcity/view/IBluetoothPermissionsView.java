/*
 * Extends IView with one method that takes a troubleshooting resource id.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface IBluetoothPermissionsView extends IView {
	void showHelp(int troubleshootingRes);
}
