/*
 * Shows the authorization screen, whose only control is a cancel button. Pressing it logs the tap,
 * tells the presenter that pairing was cancelled, and asks the host activity to close the screen.
 * No views are held as fields, and the binding only wires that one click.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.activity.base.NJCFragmentActivity;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.presenter.IAuthorizationPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.AuthorizationPresenter;

public class AuthorizationFragment extends NJCFragment<IAuthorizationPresenter> {

    @Override
    protected AuthorizationPresenter createPresenter() {
        return new AuthorizationPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorize_layout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Takes no arguments, so nothing needs to be restored from a bundle.
     */
    public static AuthorizationFragment newInstance() {
        return new AuthorizationFragment();
    }

    @OnClick(R.id.cancelButton)
    void onCancelPairButtonPressed() {
        FireLog.i(this, "USER - Pressed cancel  pair button.");
        mPresenter.onCancelPairingPressed();
        // `instanceof` is also false when `getActivity()` is null, so the cast cannot throw; in
        // that case only the presenter is told about the cancel.
        if (getActivity() instanceof NJCFragmentActivity) {
            ((NJCFragmentActivity) getActivity()).closeAuthorizationScreen();
        }
    }
}
