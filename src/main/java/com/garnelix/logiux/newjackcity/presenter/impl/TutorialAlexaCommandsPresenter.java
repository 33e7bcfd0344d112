/*
 * Presenter for the Alexa commands tutorial screen. Its only behaviour is on a link press, where
 * it posts a new AMUPromoEvent on the app-wide NJCEventBus and leaves the reaction to that event's
 * subscribers.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.AMUPromoEvent;
import com.garnelix.logiux.newjackcity.presenter.ITutorialAlexaCommandsPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ITutorialAlexaCommandsView;

public class TutorialAlexaCommandsPresenter extends Presenter<ITutorialAlexaCommandsView> implements ITutorialAlexaCommandsPresenter {

    @Override
    public void onLinkPressed() {
        NJCEventBus.get().post(new AMUPromoEvent());
    }
}
