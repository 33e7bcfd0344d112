package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Has no members; it keeps a separate presenter type that extends IPresenter.
 */
public interface IWebViewPresenter extends IPresenter {
	// interface is empty now
}
