/*
 * Binds OnboardingAlexaIntroFragment's skip view to its field and wires both the skip and sign-in
 * views to the fragment's click handlers. Each clickable view is stored so unbind can detach its
 * listener. The sign-in view is looked up only for its click, and no fragment field receives it.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingAlexaIntroFragment_ViewBinding implements Unbinder {
  private OnboardingAlexaIntroFragment target;

  private View view7f0901df;

  private View view7f0901dd;

  public OnboardingAlexaIntroFragment_ViewBinding(final OnboardingAlexaIntroFragment target,
      View source) {
    this.target = target;

    View view;
    // The skip view is cast to TextView, so its layout element must be a TextView or castView
    // throws.
    view = Utils.findRequiredView(source, R.id.skipButton, "field 'mSkipButton' and method 'onSkipButtonPressed'");
    target.mSkipButton = Utils.castView(view, R.id.skipButton, "field 'mSkipButton'", TextView.class);
    view7f0901df = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonPressed();
      }
    });
    // Sign-in needs only the click handler, so the view is not cast and no fragment field is set.
    view = Utils.findRequiredView(source, R.id.signInButton, "method 'onSignInButtonPressed'");
    view7f0901dd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingAlexaIntroFragment target = this.target;
    // Makes unbind single-use: a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSkipButton = null;

    // Both listeners are removed, even though only the skip view is held in a fragment field.
    view7f0901df.setOnClickListener(null);
    view7f0901df = null;
    view7f0901dd.setOnClickListener(null);
    view7f0901dd = null;
  }
}
