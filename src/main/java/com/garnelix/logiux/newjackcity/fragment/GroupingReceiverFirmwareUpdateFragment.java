package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.presenter.GroupingReceiverFirmwareUpdatePresenter;
import com.garnelix.logiux.newjackcity.presenter.IFirmwareUpdatePresenter;

/**
 * Firmware update of a grouping receiver found during party-up; the receiver is reached through
 * ReceiverManager, not as the connected speaker. Screens and the retry dialog are those of the
 * grouping firmware update.
 */
public class GroupingReceiverFirmwareUpdateFragment extends GroupingFirmwareUpdateFragment {

    public GroupingReceiverFirmwareUpdateFragment() {
    }

    /**
     * A null address throws here, so createPresenter always finds one.
     */
    public static GroupingReceiverFirmwareUpdateFragment newInstance(String receiverAddress) {
        GroupingReceiverFirmwareUpdateFragment fragment = new GroupingReceiverFirmwareUpdateFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, Preconditions.checkNotNull(receiverAddress));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected IFirmwareUpdatePresenter createPresenter() {
        return new GroupingReceiverFirmwareUpdatePresenter(getArguments().getString(ARG_ADDRESS));
    }
}
