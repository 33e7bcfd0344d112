/*
 * Declares the tour screen's single action, which closes the tour.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ITourPresenter extends IPresenter {
    void onClosePressed();
}
