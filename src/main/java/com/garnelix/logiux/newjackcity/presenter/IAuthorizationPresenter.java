/*
 * Declares one callback, for cancelling pairing, beyond IPresenter.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IAuthorizationPresenter extends IPresenter {

    void onCancelPairingPressed();

}
