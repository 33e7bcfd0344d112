/*
 * Display contract for the firmware auto-update settings screen: it shows the installed version
 * string and whether automatic updating is turned on.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;

public interface ISpeakerSettingsAutoUpdateFirmwareView extends IView {

    void showCurrentVersion(String currentFirmwareVersion);

    void showFirmwareAutoUpdateOn(boolean isAutoUpdateEnabled);
}
