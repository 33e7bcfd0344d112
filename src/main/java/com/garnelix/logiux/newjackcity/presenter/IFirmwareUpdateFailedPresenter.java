/*
 * Two actions after a failed firmware update: try again, or update later.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IFirmwareUpdateFailedPresenter extends IPresenter {

    void onTryAgainPressed();

    void onUpdateLaterPressed();
}
