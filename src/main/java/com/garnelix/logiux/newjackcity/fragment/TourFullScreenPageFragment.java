/*
 * Shows one full-screen tour page. newInstance stores the image, title and description resource
 * ids in the arguments bundle, and onCreateView applies them after ButterKnife binds the views.
 * The background is set to white. A tap on the learn-more text posts a LearnMoreEvent on the app's
 * event bus instead of calling a parent directly.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.eventbus.NJCEventBus;
import com.garnelix.logiux.newjackcity.eventbus.event.LearnMoreEvent;

public class TourFullScreenPageFragment extends Fragment {

  /**
   * Keys for the resource ids in the arguments bundle. Because they are kept in the arguments, a
   * recreated fragment shows the same page.
   */
  private static final String ARG_IMAGE = "arg_image";
  private static final String ARG_TITLE = "arg_title";
  private static final String ARG_DESCRIPTION = "arg_description";

  @BindView(R.id.fullPageTourImage) ImageView mImageView;
  @BindView(R.id.fullPageTourTitle) TextView mTitle;
  @BindView(R.id.fullPageTourDescription) TextView mDescription;
  @BindView(R.id.learnMore) TextView mLearnMore;
  @BindView(R.id.fullPageBackground) View mBackground;

  /**
   * Use this instead of the constructor so the arguments exist when onCreateView reads them.
   */
  public static final TourFullScreenPageFragment newInstance(@DrawableRes int drawableId, @StringRes int titleResourceId, @StringRes int descriptionId) {
    TourFullScreenPageFragment fragment = new TourFullScreenPageFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_IMAGE, drawableId);
    args.putInt(ARG_TITLE, titleResourceId);
    args.putInt(ARG_DESCRIPTION, descriptionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_tour_full_screen_page, container, false);
    ButterKnife.bind(this, v);

    // getString turns the stored string resource ids into text, while the image id goes straight
    // to setImageResource.
    mTitle.setText(getString(getArguments().getInt(ARG_TITLE)));
    mDescription.setText(getString(getArguments().getInt(ARG_DESCRIPTION)));
    mImageView.setImageResource(getArguments().getInt(ARG_IMAGE));

    mBackground.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
    return v;
  }

  @OnClick(R.id.learnMore) public void onLearnMoreClicked() {
    // Whatever subscribes to LearnMoreEvent decides what happens next; this page keeps no
    // reference to it.
    NJCEventBus.get().post(new LearnMoreEvent());
  }
}
