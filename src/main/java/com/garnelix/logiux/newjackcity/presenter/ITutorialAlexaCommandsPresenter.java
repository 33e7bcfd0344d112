/*
 * Declares one callback for a link pressed in the Alexa commands tutorial.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface ITutorialAlexaCommandsPresenter extends IPresenter {
    void onLinkPressed();
}
