/*
 * Tutorial screen with no arguments and no view logic of its own. NJCFragment calls
 * createPresenter in onCreate and forwards the lifecycle calls to the presenter it returns.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.ITutorialBluetoothMusicPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.TutorialBluetoothMusicPresenter;
import com.garnelix.logiux.newjackcity.view.ITutorialBluetoothMusicView;

/**
 * Tutorial page about playing music from the phone over Bluetooth; it only shows text.
 */
public class TutorialBluetoothMusicFragment extends NJCFragment<ITutorialBluetoothMusicPresenter> implements ITutorialBluetoothMusicView {

    public TutorialBluetoothMusicFragment() {
        // Required empty public constructor
    }

    public static TutorialBluetoothMusicFragment newInstance() {
        // Nothing goes into the arguments, so the screen needs no setup from the caller.
        return new TutorialBluetoothMusicFragment();
    }

    @Override
    protected ITutorialBluetoothMusicPresenter createPresenter() {
        // Each fragment instance gets a new presenter, made once in onCreate.
        return new TutorialBluetoothMusicPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_tutorial_bluetooth_music, container, false);
    }
}
