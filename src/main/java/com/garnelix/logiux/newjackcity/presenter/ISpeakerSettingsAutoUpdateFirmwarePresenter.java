/*
 * Declares one callback that reports the firmware auto-update toggle's new state.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ISpeakerSettingsAutoUpdateFirmwarePresenter extends IPresenter {
    void onAutoUpdateToggled(boolean toggled);
}
