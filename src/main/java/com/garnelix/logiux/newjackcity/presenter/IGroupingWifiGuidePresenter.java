/*
 * Declares the Wi-Fi guide screen's actions: acknowledging it and visiting a site.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.IPresenter;

public interface IGroupingWifiGuidePresenter extends IPresenter {
    void onGotItPressed();
    void onVisitSitePressed();
}
