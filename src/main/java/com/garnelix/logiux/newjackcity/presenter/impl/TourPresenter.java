/*
 * Sends the close button to onboarding and, while registered on the app bus between onStart and
 * onStop, shows learn-more content when a LearnMoreEvent arrives. Unregistering in onStop keeps
 * events from reaching a stopped presenter.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.LearnMoreEvent;
import com.garnelix.logiux.newjackcity.presenter.ITourPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.Presenter;
import com.garnelix.logiux.newjackcity.view.ITourView;

import org.greenrobot.eventbus.Subscribe;

public class TourPresenter extends Presenter<ITourView> implements ITourPresenter {

    @Override
    public void onStart() {
        super.onStart();

        NJCEventBus.get().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        NJCEventBus.get().unregister(this);
    }

    @Override
    public void onClosePressed() {
        mView.showOnboarding();
    }

    /**
     * No thread mode is given, so with the greenrobot default this runs on the posting thread.
     */
    @Subscribe
    public void onLearnMore(LearnMoreEvent event) {
        if (mView != null) {
            mView.showLearnMore();
        }
    }
}
