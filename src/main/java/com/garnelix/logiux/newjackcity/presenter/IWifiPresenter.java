package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Empty for now; it gives this screen a presenter type of its own extending IPresenter.
 */
public interface IWifiPresenter extends IPresenter {
	// nothing to do here now...
}
