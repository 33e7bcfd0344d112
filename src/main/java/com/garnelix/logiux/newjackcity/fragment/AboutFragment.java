/*
 * Shows a static about screen. onCreateView inflates the layout, sets the toolbar title, binds the
 * header field and fills its text, while createPresenter supplies a new AboutPresenter for the
 * base class.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.IAboutPresenter;
import com.garnelix.logiux.newjackcity.presenter.impl.AboutPresenter;
import com.garnelix.logiux.newjackcity.view.IAboutView;

public class AboutFragment extends NJCFragment<IAboutPresenter> implements IAboutView {

    @BindView(R.id.about_header)
    TextView mAboutHeaderText;

    @Override
    protected IAboutPresenter createPresenter() {
        return new AboutPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        setTitle(getString(R.string.about_title));
        ButterKnife.bind(this, view);
        // Must run after bind, since the header field is null until then; the string literal fills
        // the header's format placeholder.
        mAboutHeaderText.setText(getString(R.string.about_header, "2.2.121"));
        return view;
    }
}
