/*
 * Binds an IAboutView with nothing beyond the base Presenter: view attach and detach plus
 * authorization-event handling.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IAboutPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IAboutView;

public class AboutPresenter extends Presenter<IAboutView> implements IAboutPresenter {
    //No implementation yet
}
