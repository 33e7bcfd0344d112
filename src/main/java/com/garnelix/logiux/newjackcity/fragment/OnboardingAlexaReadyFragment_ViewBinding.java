/*
 * Binds four views of OnboardingAlexaReadyFragment to its fields and wires the back and done views
 * to its click handlers. Those two clickable views are kept so unbind can detach their listeners.
 * The done view has no field in the fragment and is held only here.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingAlexaReadyFragment_ViewBinding implements Unbinder {
  private OnboardingAlexaReadyFragment target;

  private View view7f0900c5;

  private View view7f09024f;

  public OnboardingAlexaReadyFragment_ViewBinding(final OnboardingAlexaReadyFragment target,
      View source) {
    this.target = target;

    View view;
    // The toolbar is bound as a plain View, so it needs no cast. The help and footer views are
    // checked as TextView.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mHelpButton = Utils.findRequiredViewAsType(source, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
    // The back view must be an ImageButton for castView to accept it.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onToolbarBackPressed'");
    target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    view7f09024f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarBackPressed();
      }
    });
    target.mFooterView = Utils.findRequiredViewAsType(source, R.id.footer, "field 'mFooterView'", TextView.class);
    // The done view is looked up only to attach its listener.
    view = Utils.findRequiredView(source, R.id.doneButton, "method 'onDoneButtonPressed'");
    view7f0900c5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingAlexaReadyFragment target = this.target;
    // Makes unbind single-use: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields leaves the fragment with no view references after unbind.
    target.mToolbar = null;
    target.mHelpButton = null;
    target.mBackButton = null;
    target.mFooterView = null;

    // Each stored view loses its listener and is then dropped from this binding.
    view7f09024f.setOnClickListener(null);
    view7f09024f = null;
    view7f0900c5.setOnClickListener(null);
    view7f0900c5 = null;
  }
}
