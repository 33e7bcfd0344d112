/*
 * Handles a tutorial view whose close and get-started actions both just close the view.
 */
package com.garnelix.logiux.newjackcity.presenter;

import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IGroupingTutorialView;

public class GroupingTutorialPresenter extends Presenter<IGroupingTutorialView> implements IGroupingTutorialPresenter {

    @Override
    public void onClosePressed() {
        mView.close();
    }

    @Override
    public void onGetStartedClicked() {
        mView.close();
    }
}
