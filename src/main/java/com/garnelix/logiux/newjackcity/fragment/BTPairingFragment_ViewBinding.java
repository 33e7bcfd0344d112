/*
 * Fills `BTPairingFragment`'s twelve view fields from the inflated layout and wires the skip,
 * go-to-settings and continue buttons to their handlers. Only those three views are kept here, so
 * that `unbind` can remove their listeners. `unbind` nulls every field and listener and may run
 * once. Each lookup is required, so the layout must define every id used.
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
import com.garnelix.logiux.newjackcity.R;

public class BTPairingFragment_ViewBinding implements Unbinder {
  /**
   * Null once `unbind` has run; this is what makes a second call throw.
   */
  private BTPairingFragment target;

  private View skipButtonView;

  private View goToSettingsButtonView;

  private View continueButtonView;

  public BTPairingFragment_ViewBinding(final BTPairingFragment target, View source) {
    this.target = target;

    View view;
    // The quoted description appears in the exception message when the id is missing.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    view = Utils.findRequiredView(source, R.id.toolbar_skip, "field 'mSkipButton' and method 'onSkipButtonPressed'");
    target.mSkipButton = Utils.castView(view, R.id.toolbar_skip, "field 'mSkipButton'", TextView.class);
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonPressed();
      }
    });
    // The back button is bound only as a field, with no click handler.
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    target.mContentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'mContentLayout'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    target.mCompletionLayout = Utils.findRequiredViewAsType(source, R.id.completionLayout, "field 'mCompletionLayout'", RelativeLayout.class);
    // The cast throws `IllegalStateException` if this id belongs to a view that is not a
    // `LottieAnimationView`.
    target.mCompleteAnimationView = Utils.findRequiredViewAsType(source, R.id.completeAnimationView, "field 'mCompleteAnimationView'", LottieAnimationView.class);
    view = Utils.findRequiredView(source, R.id.goToSettingsButton, "field 'mGoToSettingsButton' and method 'onGoToSettingsButtonPressed'");
    target.mGoToSettingsButton = Utils.castView(view, R.id.goToSettingsButton, "field 'mGoToSettingsButton'", Button.class);
    goToSettingsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoToSettingsButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.continueButton, "field 'mContinueButton' and method 'onContinueButtonPressed'");
    target.mContinueButton = Utils.castView(view, R.id.continueButton, "field 'mContinueButton'", Button.class);
    continueButtonView = view;
    // The debounced listener prevents a double tap from calling `onContinueButtonPressed` twice in
    // quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueButtonPressed();
      }
    });
    target.mPairingLayout = Utils.findRequiredViewAsType(source, R.id.pairingLayout, "field 'mPairingLayout'", RelativeLayout.class);
    target.mInstructionsLayout = Utils.findRequiredViewAsType(source, R.id.instructionsLayout, "field 'mInstructionsLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BTPairingFragment target = this.target;
    // Guards against a repeated `unbind`, which would otherwise dereference the already-nulled
    // view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSkipButton = null;
    target.mBackButton = null;
    target.mContentLayout = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mCompletionLayout = null;
    target.mCompleteAnimationView = null;
    target.mGoToSettingsButton = null;
    target.mContinueButton = null;
    target.mPairingLayout = null;
    target.mInstructionsLayout = null;

    // Clearing the listeners drops the anonymous classes' references to the fragment, so the views
    // stop keeping it reachable.
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    goToSettingsButtonView.setOnClickListener(null);
    goToSettingsButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
