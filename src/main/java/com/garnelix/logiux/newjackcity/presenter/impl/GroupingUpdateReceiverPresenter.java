/*
 * Maps the buttons of a paged guide to view calls: next moves to the following page, while close
 * and got it both close the view.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.IGroupingUpdateReceiverPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IGroupingUpdateReceiverView;

public class GroupingUpdateReceiverPresenter extends Presenter<IGroupingUpdateReceiverView> implements IGroupingUpdateReceiverPresenter{
    public GroupingUpdateReceiverPresenter(){
    }

    @Override
    public void onClosePressed() {
        mView.close();
    }

    @Override
    public void onNextPressed() {
        mView.showNextPage();
    }

    @Override
    public void onGotItPressed() {
        mView.close();
    }
}
