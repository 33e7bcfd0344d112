/*
 * Declares a presenter for the troubleshooting view with no members, so everything it does comes
 * from the base Presenter.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.ITroubleshootingPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ITroubleshootingView;

public class TroubleshootingPresenter extends Presenter<ITroubleshootingView> implements ITroubleshootingPresenter {

}
