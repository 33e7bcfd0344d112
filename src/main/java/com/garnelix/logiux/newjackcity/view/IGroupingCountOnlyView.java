/*
 * Declares a grouping screen that repeats many IGroupingView calls but has no per-member calls. It
 * reports only counts, such as prepared members and receivers, along with stereo or double-up
 * selection, balance, volume sync states and the host name.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.devicedata.AudioMode;

public interface IGroupingCountOnlyView extends IView {
	void selectStereoButton();
	void selectDoubleUpButton();
	void hideDoubleUpControls();
	/**
	 * Takes the current AudioMode to display with the double-up controls.
	 */
	void showDoubleUpControls(AudioMode doubleUpAudioMode);
	void hideVolumeSyncIndicator();
	void updateBalance(int progress);
	void updateTitle(int stringId);
	void setHostName(String hostName);

	/**
	 * Takes the number of prepared members as an int.
	 */
	void showGroupPrepared(int nMembersPrepared);
	void showPreparingToGroup();

	void showBroadcasterDisconnectedMessage(String masterDeviceName);

	void showVolumeSyncing();
	void showVolumeSynced();
	void showVolumeSyncButton();

	void setMainDeviceColor(int color);

	void swapSpeakers();

	/**
	 * Returns an int mode whose values are left to the implementation.
	 */
	int getMainSpotMode();

	void showHostNameCloud(boolean showIfDouble);

	/**
	 * Takes a count of receivers rather than the receivers themselves.
	 */
	void showReceivers(int numberOfReceivers);
}
