/*
 * Handles the download button by asking the view to open a fixed app identifier, doing nothing
 * when no view is attached.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IThingsToAskAlexaPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;

public class ThingsToAskAlexaPresenter extends Presenter implements IThingsToAskAlexaPresenter {

    @Override
    public void onDownloadAlexaAppSelected() {
        openAlexaAppInPlayMarket();
    }

    private void openAlexaAppInPlayMarket() {
        if (mView != null) {
            mView.openApp("com.amazon.dee.app");
        }
    }
}
