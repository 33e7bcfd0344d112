/*
 * Turns the user's choice of a speaker model into a SpeakerModelHelpEvent carrying that model on
 * NJCEventBus. It never touches the view, so whatever happens with the chosen model is left to
 * that bus's subscribers.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import android.support.annotation.NonNull;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.SpeakerModelHelpEvent;
import com.garnelix.logiux.newjackcity.presenter.IAllSpeakerModelsHelpPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.IAllSpeakerModelsHelpView;

public class AllSpeakerModelsHelpPresenter extends Presenter<IAllSpeakerModelsHelpView> implements IAllSpeakerModelsHelpPresenter {

    @Override
    public void onSpeakerSelected(@NonNull String model) {
        NJCEventBus.get().post(new SpeakerModelHelpEvent(model));
    }
}
