package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

/**
 * Adds no members of its own and serves only as a separate type extending IPresenter.
 */
public interface ISpeakerModelHelpPresenter extends IPresenter {
	// nothing to do here now...
}
