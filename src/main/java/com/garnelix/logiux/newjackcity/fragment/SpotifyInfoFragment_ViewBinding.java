/*
 * Connects the info fragment to its inflated layout. Two text fields are looked up by id and
 * checked for type, and two more views get debounced click listeners that call the fragment's
 * handlers. The clickable views are kept only so unbind can detach their listeners. unbind clears
 * everything and throws if run a second time.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SpotifyInfoFragment_ViewBinding implements Unbinder {
  private SpotifyInfoFragment target;

  /**
   * The view wired to onAlexaLinkClicked, kept so unbind can remove its listener.
   */
  private View view2131296331;

  private View view2131296536;

  public SpotifyInfoFragment_ViewBinding(final SpotifyInfoFragment target, View source) {
    this.target = target;

    View view;
    target.mLicenseLabel = Utils.findRequiredViewAsType(source, R.id.licenseLabel, "field 'mLicenseLabel'", TextView.class);
    target.mSpotifyPremiumText = Utils.findRequiredViewAsType(source, R.id.spotifyPremiumText, "field 'mSpotifyPremiumText'", TextView.class);
    // These views have no fragment field, so they are fetched as plain View with no type check.
    view = Utils.findRequiredView(source, R.id.alexaLink, "method 'onAlexaLinkClicked'");
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAlexaLinkClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.goToSpotifyButton, "method 'onGoToSpotifyClicked'");
    view2131296536 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToSpotifyClicked();
      }
    });
  }

  @Override
  public void unbind() {
    SpotifyInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLicenseLabel = null;
    target.mSpotifyPremiumText = null;

    // The listeners capture the fragment, so removing them lets the fragment be released apart
    // from its views.
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296536.setOnClickListener(null);
    view2131296536 = null;
  }
}
