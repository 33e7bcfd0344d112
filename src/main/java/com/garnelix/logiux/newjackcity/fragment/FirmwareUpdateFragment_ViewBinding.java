/*
 * Connects the firmware-update screen's layout to its fragment. The constructor stores fifteen
 * views in the fragment's fields and wires three buttons (finish, skip and install update) to the
 * fragment's handler methods. Each wired button is also kept in a private field of this binding,
 * so unbind() can detach its listener after clearing the fragment's fields. A click reaches the
 * fragment only while the binding is live; after unbind() the handlers are no longer called.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.garnelix.logiux.newjackcity.R;

public class FirmwareUpdateFragment_ViewBinding implements Unbinder {
  private FirmwareUpdateFragment target;

  /**
   * Held only so unbind() can remove the listener; the fragment's own field is nulled first, so
   * this copy is the remaining handle to the view.
   */
  private View finishButtonView;

  private View skipButtonView;

  private View installUpdateButtonView;

  public FirmwareUpdateFragment_ViewBinding(final FirmwareUpdateFragment target, View source) {
    this.target = target;

    // Stored as a plain View with no type check, unlike the lookups that follow.
    target.mBackgroundView = Utils.findRequiredView(source, R.id.backgroundView, "field 'mBackgroundView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", TextView.class);
    target.mSpeakerImageView = Utils.findRequiredViewAsType(source, R.id.speakerImage, "field 'mSpeakerImageView'", ImageView.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progressLayout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mComplateAnimationView = Utils.findRequiredViewAsType(source, R.id.completeAnimationView, "field 'mComplateAnimationView'", LottieAnimationView.class);
    target.mProgressChargingImage = Utils.findRequiredViewAsType(source, R.id.chargingImage, "field 'mProgressChargingImage'", ImageView.class);
    target.mProgressText = Utils.findRequiredViewAsType(source, R.id.progressText, "field 'mProgressText'", TextView.class);
    target.mProgressPercentageText = Utils.findRequiredViewAsType(source, R.id.progressPercentageText, "field 'mProgressPercentageText'", TextView.class);
    View view;
    // The description names both the field and the handler method, so a missing view's error
    // message says which binding failed.
    view = Utils.findRequiredView(source, R.id.finishButton, "field 'mFinishButton' and method 'onFinishButtonPressed'");
    // castView checks the already-found view against Button and throws IllegalStateException on a
    // mismatch, so the same view serves as field and click source.
    target.mFinishButton = Utils.castView(view, R.id.finishButton, "field 'mFinishButton'", Button.class);
    finishButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive before a runnable posted to the main
    // thread re-enables clicking, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.skipButton, "field 'mSkipButton' and method 'onSkipButtonPressed'");
    // The skip button is kept as a plain View, so any clickable view type with this ID works.
    target.mSkipButton = view;
    skipButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipButtonPressed();
      }
    });
    target.mDisclaimerText = Utils.findRequiredViewAsType(source, R.id.disclaimerText, "field 'mDisclaimerText'", TextView.class);
    target.mUpdateRequiredLayout = Utils.findRequiredViewAsType(source, R.id.updateRequiredLayout, "field 'mUpdateRequiredLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.installUpdateButton, "field 'mInstallUpdateButton' and method 'onInstallUpdateButtonPressed'");
    target.mInstallUpdateButton = Utils.castView(view, R.id.installUpdateButton, "field 'mInstallUpdateButton'", Button.class);
    installUpdateButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInstallUpdateButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    FirmwareUpdateFragment target = this.target;
    // Unbinding twice throws, since the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundView = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mSpeakerImageView = null;
    target.mProgressLayout = null;
    target.mProgressBar = null;
    target.mComplateAnimationView = null;
    target.mProgressChargingImage = null;
    target.mProgressText = null;
    target.mProgressPercentageText = null;
    target.mFinishButton = null;
    target.mSkipButton = null;
    target.mDisclaimerText = null;
    target.mUpdateRequiredLayout = null;
    target.mInstallUpdateButton = null;

    // Removing listeners stops the anonymous listener classes, which hold the fragment, from
    // keeping it reachable through the views.
    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    installUpdateButtonView.setOnClickListener(null);
    installUpdateButtonView = null;
  }
}
