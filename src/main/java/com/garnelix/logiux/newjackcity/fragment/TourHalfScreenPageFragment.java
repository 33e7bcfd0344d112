/*
 * Shows one half-screen tour page. newInstance stores drawable and string resource ids in the
 * arguments, and onCreateView binds the views and fills in the image, title and description from
 * them. When the primary locale's language is German, the description gets a minimum height.
 * getImage gives callers the bound image view, which is null until onCreateView has run.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

import java.util.Locale;

public class TourHalfScreenPageFragment extends Fragment {

  private static final String ARG_TOUR_IMAGE = "arg_tour_image";
  private static final String ARG_TOUR_TITLE = "arg_tour_title";
  private static final String ARG_TOUR_DESCRIPTION = "arg_tour_description";

  @BindView(R.id.tourImage) ImageView mTourImage;
  @BindView(R.id.tourTitle) TextView mTourTitle;
  @BindView(R.id.tourDescription) TextView mTourDescription;
  @BindView(R.id.descriptionView) RelativeLayout mDescriptionView;

  /**
   * Use this instead of the constructor so the arguments exist when onCreateView reads them.
   */
  public static final TourHalfScreenPageFragment newInstance(@DrawableRes int drawableId, @StringRes int titleResourceId, @StringRes int descriptionId) {
    TourHalfScreenPageFragment fragment = new TourHalfScreenPageFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_TOUR_IMAGE, drawableId);
    args.putInt(ARG_TOUR_TITLE, titleResourceId);
    args.putInt(ARG_TOUR_DESCRIPTION, descriptionId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_tour_half_screen_page, container, false);
    ButterKnife.bind(this, v);

    mTourImage.setImageResource(getArguments().getInt(ARG_TOUR_IMAGE));
    mTourTitle.setText(getString(getArguments().getInt(ARG_TOUR_TITLE)));
    mTourDescription.setText(getString(getArguments().getInt(ARG_TOUR_DESCRIPTION)));

    Locale currentLocale;
    // From API 24 (N) the configuration holds a list of locales, and entry 0 is the primary one.
    // Older versions only have the single locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      currentLocale = getContext().getResources().getConfiguration().getLocales().get(0);
    } else {
      currentLocale = getContext().getResources().getConfiguration().locale;
    }
    // Only the language is compared, so both "de" and "de_DE" match here.
    // The minimum height is in pixels.
    if (Locale.GERMAN.getLanguage().equals(currentLocale.getLanguage())) {
      mTourDescription.setMinimumHeight(400);
    }

    return v;
  }

  public ImageView getImage() {
    // Returns null until ButterKnife.bind in onCreateView has set the field.
    return mTourImage;
  }
}
