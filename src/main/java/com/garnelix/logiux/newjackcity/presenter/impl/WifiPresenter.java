/*
 * Drives the speaker Wi-Fi flow for one device address by turning event bus messages into view
 * navigation. When the view is created it opens the network selection screen for that address.
 * Between onStart and onStop the presenter is registered on the NJC event bus, and each handler
 * maps one selection or result event to a view call. These calls open the connect, associated or
 * other-network screen, pop the view after a forget, or close with a result code. A device
 * disconnect closes the view with RESULT_DEVICE_DISCONNECTED.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.NetworkForgetSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerAssociatedWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedToWifiEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerConnectedWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerOtherWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.presenter.IWifiPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.view.IWifiView;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.connection.ConnectionType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiPresenter extends DeviceDependentPresenter<IWifiView>
        implements IWifiPresenter {
    boolean mAutoconnect;

    public WifiPresenter(String address, boolean connect){
        // checkNotNull throws NullPointerException for a null address before the superclass
        // receives it, so an instance always has an address.
        super(Preconditions.checkNotNull(address));
        mAutoconnect = connect;
    }

    @Override
    public void onViewCreated(final IView view) {
        super.onViewCreated(view);

        // Selection is the first screen of the flow; every later screen comes from the event
        // handlers below, which all reuse this presenter's address.
        mView.showSelectSpeakerWifi(getAddress());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with unregistration in onStop, so the handlers below only receive
        // events posted while the presenter is started.
        NJCEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        NJCEventBus.get().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final NetworkForgetSuccessEvent event) {
        if(mView != null) {
            mView.popView();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SpeakerConnectedWifiSelectedEvent event) {
        if(mView != null) {
            // This handler takes the address from the event's device, while the other handlers use
            // the presenter's own address.
            mView.showAssociatedSpeakerWifi(event.device.getAddress(), event.wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SpeakerWifiSelectedEvent event) {
        if(mView != null) {
            mView.showConnectSpeakerWifi(getAddress(), event.wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SpeakerAssociatedWifiSelectedEvent event) {
        if(mView != null) {
            mView.showAssociatedSpeakerWifi(getAddress(), event.wifi);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SpeakerOtherWifiSelectedEvent event) {
        if(mView != null) {
            mView.showConnectSpeakerOtherWifi(getAddress());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final SpeakerConnectedToWifiEvent event) {
        if(mView != null) {
            // The connected result carries the address so the caller can tell which speaker joined
            // the network.
            mView.closeViewWithResult(IWifiView.RESULT_WIFI_CONNECTED, getAddress());
        }
    }

    @Override
    protected void onDeviceDisconnected(ConnectionType type) {
        //Pop back to main wifi screen -- speaker disconnected
        mView.closeViewWithResult(IWifiView.RESULT_DEVICE_DISCONNECTED, getAddress());
    }
}
