/*
 * Declares a presenter for the speaker model help view with no members, so everything it does
 * comes from the base Presenter.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.presenter.ISpeakerModelHelpPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ISpeakerModelHelpView;

public class SpeakerModelHelpPresenter extends Presenter<ISpeakerModelHelpView> implements ISpeakerModelHelpPresenter {

}
