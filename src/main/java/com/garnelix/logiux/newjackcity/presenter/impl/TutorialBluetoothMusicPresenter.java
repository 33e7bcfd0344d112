/*
 * Binds the Bluetooth music tutorial view to the base Presenter and adds no members, so all
 * behaviour comes from Presenter.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.ITutorialBluetoothMusicPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ITutorialBluetoothMusicView;

public class TutorialBluetoothMusicPresenter extends Presenter<ITutorialBluetoothMusicView> implements ITutorialBluetoothMusicPresenter {
}
