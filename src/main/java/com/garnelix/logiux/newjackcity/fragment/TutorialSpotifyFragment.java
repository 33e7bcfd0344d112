/*
 * Shows the Spotify page of the tutorial pager, built from its own layout. Its presenter comes
 * from createPresenter, and a tap on the learn-more view is passed on to that presenter.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.fragment.base.NJCFragment;
import com.garnelix.logiux.newjackcity.presenter.ITutorialSpotifyPresenter;
import com.garnelix.logiux.newjackcity.presenter.TutorialSpotifyPresenter;
import com.garnelix.logiux.newjackcity.view.ITutorialSpotifyView;

public class TutorialSpotifyFragment extends NJCFragment<ITutorialSpotifyPresenter> implements ITutorialSpotifyView {
	public TutorialSpotifyFragment() {
		// Required empty public constructor
	}

	public static final TutorialSpotifyFragment newInstance() {
		return new TutorialSpotifyFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_tutorial_spotify, container, false);
		ButterKnife.bind(this, rootView);

		return rootView;
	}

	@Override
	protected ITutorialSpotifyPresenter createPresenter() {
		// Each call returns a new presenter, with no state shared between fragment instances.
		return new TutorialSpotifyPresenter();
	}

	@OnClick(R.id.learnMore)
	void onLearnMoreClicked() {
		mPresenter.onLearnMorePressed();
	}
}
