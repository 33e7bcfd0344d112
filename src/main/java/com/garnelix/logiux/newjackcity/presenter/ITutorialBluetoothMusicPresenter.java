/*
 * Adds no members to IPresenter and serves as a distinct type for the Bluetooth music tutorial.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ITutorialBluetoothMusicPresenter extends IPresenter {
    // nothing yet
}
