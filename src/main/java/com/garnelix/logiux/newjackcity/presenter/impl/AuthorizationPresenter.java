/*
 * Backs a plain IView whose only action asks DeviceManager to cancel pairing. Both the result and
 * any error of that request are discarded, so the view gets no feedback from it.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IAuthorizationPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.base.IView;
import com.garnelix.ue.centurion.DeviceManager;

public class AuthorizationPresenter extends Presenter<IView> implements IAuthorizationPresenter{

    @Override
    public void onCancelPairingPressed() {
        DeviceManager.getInstance().cancelPairing()
                .subscribe(result -> {

                }, error -> {

                });
    }
}
