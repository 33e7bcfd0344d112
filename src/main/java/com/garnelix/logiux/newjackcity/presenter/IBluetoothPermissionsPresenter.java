/*
 * Callbacks for a permissions step: help, allowing the permissions, or quitting setup.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IBluetoothPermissionsPresenter extends IPresenter {

    void onHelpPressed();

    void onAllowPermissions();

    void onQuitSetup();
}
