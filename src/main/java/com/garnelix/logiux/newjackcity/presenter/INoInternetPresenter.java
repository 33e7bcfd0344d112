package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Declares no methods; it exists as a distinct presenter type extending IPresenter.
 */
public interface INoInternetPresenter extends IPresenter {
    // interface is empty now
}
