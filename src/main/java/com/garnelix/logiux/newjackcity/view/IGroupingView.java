/*
 * Declares the full grouping screen. It covers an authorization pop-up keyed by device id,
 * broadcaster failure, timeout and disconnect dialogs, stereo or double-up controls, balance,
 * volume sync states, animations and a member list. Members are added as GroupingMember objects
 * and removed by host id, while two separate calls report list changes by int position.
 */
package com.garnelix.logiux.newjackcity.view;

import com.garnelix.logiux.newjackcity.model.GroupingMember;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.devicedata.AudioMode;

public interface IGroupingView extends IView {
	void beginMasterDrag();

	/**
	 * The pop-up is keyed by a device id, and cancelAuthPopUp takes the same id, while
	 * hideAuthPopUp takes no argument.
	 */
	void showAuthPopUp(String deviceId);
	void hideAuthPopUp();

	void showSpeakersFoundCount(int count);
	void selectStereoButton();
	void selectDoubleUpButton();
	void hideDoubleUpControls();
	void showDoubleUpControls(AudioMode doubleUpAudioMode);
	void hideSpeakersFoundLabel();
	void hideVolumeSyncIndicator();
	void showGroupingTutorial();
	/**
	 * Takes the failure message as a String; the retry variant takes none.
	 */
	void showBroadcasterFailedDialog(String message);
	void showConnectionTimeoutMessage();
	void showBroadcasterFailedRetryDialog();
	void hideBroadcasterFailedRetryDialog();
	void showGetStartedDialog();

	void updateBalance(int progress);
	void updateTitle(int stringId);
	void setHostName(String hostName);

	/**
	 * Both the show and hide calls take the master device name.
	 */
	void showBroadcasterDisconnectedMessage(String masterDeviceName);
	void hideBroadcasterDisconnectedMessage(String masterDeviceName);

	void showEndGroupingDialogConfirmation();

	/**
	 * Receives the whole GroupingMember, not just its id.
	 */
	void showReceiverNeedUpdateDialog(GroupingMember receiver);

	void showPromptToJoinThisGroup(GroupingMember membersToJoinThisGroup);
	void showReceiverUpdateTutorial();

	/**
	 * Report list changes by int position, unlike the member-object calls further down.
	 */
	void notifyItemInserted(int position);
	void notifyItemRemoved(int position);

	void recheckAndTransitContainerState();

	/**
	 * Both add calls take a GroupingMember, whereas removeConnectedMemberFromView takes a host id
	 * string.
	 */
	void addConnectedMemberToView(GroupingMember member);
	void addNewMemberOnView(GroupingMember member);

	void showBroadcasterPlayingAlexaDialog();
	void removeConnectedMemberFromView(String hostId);

	void setMainDeviceColor(int color);

	void cancelAuthPopUp(String deviceId);

	void swapSpeakers();
	void playCancelPartyUpAnimation();
	void playEndPartyUpAnimation();

	/**
	 * Same int-returning query as in IGroupingCountOnlyView.
	 */
	int getMainSpotMode();

	/**
	 * Both the label and the host name cloud take a showIfDouble flag.
	 */
	void showAddToGroupLabel(boolean showIfDouble);
	void showHostNameCloud(boolean showIfDouble);

	void showVolumeSyncing();
	void showVolumeSynced();
	void showVolumeSyncButton();
}
