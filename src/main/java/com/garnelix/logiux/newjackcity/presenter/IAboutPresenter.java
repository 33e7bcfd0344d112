/*
 * Declares no methods of its own; it only extends IPresenter.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IAboutPresenter extends IPresenter {

}
