/*
 * Presenter for the grouping guide view with no behavior of its own; all of it comes from the
 * Presenter base class.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IGroupingGuidePresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IGroupingGuideView;

public class GroupingGuidePresenter extends Presenter<IGroupingGuideView> implements IGroupingGuidePresenter{
    public GroupingGuidePresenter() {
    }
}
