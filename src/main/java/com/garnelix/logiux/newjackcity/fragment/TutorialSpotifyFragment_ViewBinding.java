/*
 * Attaches a debounced click listener to the Spotify page's learn-more view that calls the
 * fragment's onLearnMoreClicked. It keeps the view so unbind can remove that listener, and a
 * second unbind throws because the target has already been cleared.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TutorialSpotifyFragment_ViewBinding implements Unbinder {
  private TutorialSpotifyFragment target;

  private View view7f0a0242;

  public TutorialSpotifyFragment_ViewBinding(final TutorialSpotifyFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.learnMore, "method 'onLearnMoreClicked'");
    view7f0a0242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMoreClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialSpotifyFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view7f0a0242.setOnClickListener(null);
    view7f0a0242 = null;
  }
}
