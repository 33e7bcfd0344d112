/*
 * Handles a guide with two actions: got it closes the view, and visiting the site asks the view to
 * open the support link read from the app string resources.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.NJCApplication;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.presenter.IGroupingWifiGuidePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IGroupingWifiGuideView;

public class GroupingWifiGuidePresenter extends Presenter<IGroupingWifiGuideView> implements IGroupingWifiGuidePresenter{
    public GroupingWifiGuidePresenter() {
    }

    @Override
    public void onGotItPressed() {
        mView.close();
    }

    @Override
    public void onVisitSitePressed() {
        mView.openUrl(NJCApplication.getInstance().getString(R.string.support_link));
    }
}
