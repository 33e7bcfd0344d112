/*
 * Declares one action for choosing to download the Alexa app.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IThingsToAskAlexaPresenter extends IPresenter {
    void onDownloadAlexaAppSelected();
}
