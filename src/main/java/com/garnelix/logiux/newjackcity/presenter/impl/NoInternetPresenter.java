package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.INoInternetPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.INoInternetView;

/**
 * The type No internet presenter.
 */
public class NoInternetPresenter extends Presenter<INoInternetView> implements INoInternetPresenter {

}
