/*
 * Declares the grouping screen's presenter contract on top of IPresenter. The view reads from it:
 * the audio mode, drawer entries by position and count, and members looked up by address. It also
 * reports user events through void callbacks: balance labels and seek bar, dragging members in and
 * out, receiver firmware update answers, broadcaster busy, and the double-up, volume sync, swap,
 * stereo and end-party controls with their animation ends. No call order is enforced by the
 * declarations themselves.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.model.GroupingMember;
import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;
import com.garnelix.ue.centurion.devicedata.AudioMode;

public interface IGroupingPresenter extends IPresenter {
    void onContainerReady();
    AudioMode getAudioMode();
    void onLeftLabelClicked();
    void onRightLabelClicked();
    void onBalanceLabelClicked();
    /**
     * Gets the seek bar position as a plain int with no declared bounds, so callers and
     * implementers must agree on its range.
     */
    void onBalanceSeekBarChanged(int value);
    /**
     * Read by position together with getDrawerMembersSize to fill the drawer; it yields a String,
     * while getMember below maps a String address to a GroupingMember.
     */
    String getDrawerMember(int position);
    int getDrawerMembersSize();
    /**
     * isSuccess separates a successful drop from an unsuccessful one; a drop that adds a member is
     * reported separately through onNewMemberDroppedAndAdded.
     */
    void onAddMemberDragEnded(GroupingMember member, boolean isSuccess);
    void onNewMemberDroppedAndAdded(GroupingMember member); // asked for drawer to add connected member
    void onDrawerMemberDragEntered();
    void onDrawerMemberDragExited();
    GroupingMember getMember(String address);
    void leaveOtherAndJoinThisGroup(GroupingMember member);
    /**
     * Confirmation and cancellation come as a pair, each keyed by the same receiver address
     * string.
     */
    void onReceiverFwUpdateConfirmed(String address);
    void OnBroadcasterBusyConfirmed();
    void onReceiverFwUpdateCancelled(String address);
    void onRequesMasterDrag();
    /**
     * Passes the list position along with the member, so the implementation can act on the slot as
     * well as the member.
     */
    void onRemoveConnectedMemberDragEnded(GroupingMember member, int position);
    void onTricksPressed(); // should launch grouping tricks activity
    void onDoubleUpButtonPressed();
    void onVolumeSyncAnimationEnd(); // should be issued when full screen volume sync animation is finished
    void onGetStartedHowToPressed();
    void onRequestUpdateDoubleUpControls();
    void onVolumeSyncButtonPressed();
    void onSwapSpeakersButtonPressed();
    void onStereoButtonPressed();
    void onEndPartyUpAnimationEnd();
    void onEndPartyUpConfirmed();
    void onEndPartyUpConfirmationCanceled();
    void onEndPartyGotItPressed();
    void onLearnMorePressed(); // for nonsyncable devices
    void onMasterSpeakerDroppedOut();
    void onDummyDevicePressed();
    void onHostNameRequest();
}
