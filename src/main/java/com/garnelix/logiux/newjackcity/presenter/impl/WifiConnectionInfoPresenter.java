/*
 * Shows details of one saved network for a device and lets the user forget it or choose to
 * connect. Forgetting calls forgetWifi with the network's association index and reports success
 * five seconds after the device responds, by posting NetworkForgetSuccessEvent, or shows an error
 * toast on failure. Connecting just posts SpeakerWifiSelectedEvent with the device and network for
 * other screens to handle.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.NetworkForgetSuccessEvent;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerWifiSelectedEvent;
import com.garnelix.logiux.newjackcity.model.WiFi;
import com.garnelix.logiux.newjackcity.presenter.IWifiConnectionInfoPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.logiux.newjackcity.view.IWifiConnectionInfoView;
import com.garnelix.logiux.newjackcity.view.base.IView;

import java.util.concurrent.TimeUnit;

public class WifiConnectionInfoPresenter extends DeviceDependentPresenter<IWifiConnectionInfoView> implements IWifiConnectionInfoPresenter {

    private WiFi mWifi;

    /**
     * Both arguments must be non-null, or Preconditions throws NullPointerException.
     */
    public WifiConnectionInfoPresenter(String deviceId, WiFi wifi) {
        super(Preconditions.checkNotNull(deviceId));
        mWifi = Preconditions.checkNotNull(wifi);
    }

    @Override
    public void onViewCreated(IView view) {
        super.onViewCreated(view);
        mView.hideActivityIndicator();
        mView.setTitle(mWifi.getSSID());

        // A network that is already connected offers no connect option.
        if (mWifi.isConnected()) {
            mView.hideConnectionOption();
        }
    }

    @Override
    public void onForgetNetworkPressed() {
        mView.showActivityIndicator(mWifi.getSSID());
        // The indicator stays up until the result is handled; success is held back five seconds
        // before onNetworkForgotten runs.
        getDevice().forgetWifi(mWifi.getAssociationIndex())
                .delay(5, TimeUnit.SECONDS)
                .compose(SchedulerProvider.get().applyBackgroundTaskSchedulers())
                .subscribe(o -> {
                    onNetworkForgotten();
                }, throwable -> {
                    onNetworkForgetFailed();
                });
    }

    @Override
    public void onConnectNetworkPressed() {
        NJCEventBus.get().post(new SpeakerWifiSelectedEvent(getDevice(), mWifi));
    }

    private void onNetworkForgotten() {
        // The success event is posted only while the view still exists, so a closed screen
        // triggers no follow-up.
        if (mView != null) {
            mView.hideActivityIndicator();
            NJCEventBus.get().post(new NetworkForgetSuccessEvent());
        }
    }

    private void onNetworkForgetFailed() {
        if (mView != null) {
            mView.hideActivityIndicator();
            mView.showErrorToast(R.string.wifi_connection_info_error_forget_network_failed);
        }
    }
}
