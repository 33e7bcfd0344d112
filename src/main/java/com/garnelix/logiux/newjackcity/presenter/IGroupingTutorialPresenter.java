/*
 * Declares the tutorial screen's two actions: closing it and getting started.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IGroupingTutorialPresenter extends IPresenter {
    void onClosePressed();
    void onGetStartedClicked();
}
