/*
 * Shows connection states for three music services on start and ends the step by posting
 * MusicServiceSetupFinishedEvent. The states are fields this class never changes after
 * construction: Spotify is marked connected and the others are not, so isAnyServiceConnected
 * returns true.
 */
package com.garnelix.logiux.newjackcity.presenter.impl;

import com.google.common.base.Preconditions;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.MusicServiceSetupFinishedEvent;
import com.garnelix.logiux.newjackcity.presenter.IMusicServicesSetupPresenter;
import com.garnelix.logiux.newjackcity.presenter.base.DeviceDependentPresenter;
import com.garnelix.logiux.newjackcity.view.IMusicServicesSetupView;

public class MusicServicesSetupPresenter extends DeviceDependentPresenter<IMusicServicesSetupView> implements IMusicServicesSetupPresenter{

    private boolean mConnectedToSpotify = true;
    private boolean mConnectedToPandora = false;
    private boolean mConnectedToDeezer = false;

    public MusicServicesSetupPresenter(String deviceId) {
        // checkNotNull throws NullPointerException for a null id before the base constructor runs.
        super(Preconditions.checkNotNull(deviceId));
    }

    @Override
    public void onStart() {
        super.onStart();

        // The view is updated from the flags on every start.
        mView.showSpotifyConnected(mConnectedToSpotify);
        mView.showPandoraConnected(mConnectedToPandora);
        mView.showDeezerConnected(mConnectedToDeezer);
    }

    @Override
    public void onSpotifySelected() {}

    @Override
    public void onPandoraSelected() {
    }

    @Override
    public void onDeezerSelected() {
    }

    @Override
    public void onDoneButtonPressed() {
        NJCEventBus.get().post(new MusicServiceSetupFinishedEvent());
    }

    @Override
    public boolean isAnyServiceConnected(){
        return mConnectedToSpotify || mConnectedToPandora || mConnectedToDeezer;
    }
}
