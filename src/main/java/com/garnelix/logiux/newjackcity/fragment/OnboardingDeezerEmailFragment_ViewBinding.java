/*
 * Wires OnboardingDeezerEmailFragment to its layout. The constructor looks up each bound view in
 * the given root, stores it in the fragment's field and attaches click listeners that call the
 * fragment's handlers; unbind reverses all of this. A lookup of a missing or wrongly typed view
 * fails inside the constructor, so a layout change that drops an id breaks at binding time. unbind
 * may run only once.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;

public class OnboardingDeezerEmailFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets it to null, which is how a second unbind call is
   * detected.
   */
  private OnboardingDeezerEmailFragment target;

  /**
   * Clickable views are kept apart from the target's fields so unbind can still detach their
   * listeners after it has cleared those fields.
   */
  private View mSkipView;

  private View mBackView;

  private View mTermsView;

  private View mNextView;

  public OnboardingDeezerEmailFragment_ViewBinding(final OnboardingDeezerEmailFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // The description string names both the field and the method, so a missing-view error says
    // which binding failed.
    view = Utils.findRequiredView(source, R.id.toolbar_skip, "field 'mSkipButton' and method 'onSkipButtonPressed'");
    target.mSkipButton = Utils.castView(view, R.id.toolbar_skip, "field 'mSkipButton'", TextView.class);
    mSkipView = view;
    // DebouncingOnClickListener lets one click through and drops further clicks on any bound view
    // until the main thread has moved on, so a double tap can't call onSkipButtonPressed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onToolbarBackPressed'");
    target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    mBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onToolbarBackPressed();
      }
    });
    target.mEmailEntryLayout = Utils.findRequiredViewAsType(source, R.id.emailEntryLayout, "field 'mEmailEntryLayout'", LinearLayout.class);
    target.mEmailInput = Utils.findRequiredViewAsType(source, R.id.emailInput, "field 'mEmailInput'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.terms_and_conditions_link, "field 'mTermsAndConditionsLink' and method 'onTermsAndConditionsPressed'");
    target.mTermsAndConditionsLink = Utils.castView(view, R.id.terms_and_conditions_link, "field 'mTermsAndConditionsLink'", TextView.class);
    mTermsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTermsAndConditionsPressed();
      }
    });
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mCompleteLayout = Utils.findRequiredViewAsType(source, R.id.completeLayout, "field 'mCompleteLayout'", RelativeLayout.class);
    target.mCompleteAnimationView = Utils.findRequiredViewAsType(source, R.id.completeAnimationView, "field 'mCompleteAnimationView'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.nextButton, "field 'mNextButton' and method 'onNextButtonPressed'");
    target.mNextButton = Utils.castView(view, R.id.nextButton, "field 'mNextButton'", Button.class);
    mNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingDeezerEmailFragment target = this.target;
    // A second unbind throws instead of passing silently, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing each field lets the fragment outlive its view without holding on to the old
    // hierarchy.
    target.mToolbar = null;
    target.mSkipButton = null;
    target.mBackButton = null;
    target.mEmailEntryLayout = null;
    target.mEmailInput = null;
    target.mTermsAndConditionsLink = null;
    target.mProgressLayout = null;
    target.mCompleteLayout = null;
    target.mCompleteAnimationView = null;
    target.mNextButton = null;

    // Listeners are removed because they capture target and would otherwise keep the fragment
    // reachable from the views.
    mSkipView.setOnClickListener(null);
    mSkipView = null;
    mBackView.setOnClickListener(null);
    mBackView = null;
    mTermsView.setOnClickListener(null);
    mTermsView = null;
    mNextView.setOnClickListener(null);
    mNextView = null;
  }
}
