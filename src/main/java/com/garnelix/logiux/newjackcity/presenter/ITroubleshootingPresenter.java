package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Adds no members; it stands as its own presenter type on top of IPresenter.
 */
public interface ITroubleshootingPresenter extends IPresenter {
	// interface is empty now
}
