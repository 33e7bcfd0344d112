/*
 * Attaches a debounced click listener to the toolbar back button that calls the fragment's
 * onBackToolbarButtonPressed, on top of the superclass bindings. unbind clears the target, removes
 * the listener and then lets the superclass release its own views.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingWifiSelectFragment_ViewBinding extends WifiSelectFragment_ViewBinding {
  private OnboardingWifiSelectFragment target;

  private View view7f09024f;

  public OnboardingWifiSelectFragment_ViewBinding(final OnboardingWifiSelectFragment target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.toolbar_back, "method 'onBackToolbarButtonPressed'");
    view7f09024f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onBackToolbarButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind call throws, because the first call has already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view7f09024f.setOnClickListener(null);
    view7f09024f = null;

    super.unbind();
  }
}
