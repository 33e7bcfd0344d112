package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.INoInternetPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.NoInternetPresenter;
import com.garnelix.logiux.newjackcity.view.INoInternetView;

/**
 * Shown in place of an online page while the phone has no internet connection. Back leaves it.
 */
public class NoInternetFragment extends NJCFragment<INoInternetPresenter> implements INoInternetView {

    public NoInternetFragment() {
        // Required empty public constructor
    }

    @Override
    protected INoInternetPresenter createPresenter() {
        return new NoInternetPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_no_internet, container, false);
    }
}
