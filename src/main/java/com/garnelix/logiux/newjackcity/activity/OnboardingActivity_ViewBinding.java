/*
 * Binds an OnboardingActivity's views by looking up each required id under a source view, casting
 * it to the expected widget type and storing it in the activity's fields. The help, reconnect and
 * quit-setup views also get click listeners that call the matching handler methods on the
 * activity. References to those three views are kept so that unbind can detach their listeners
 * after it nulls every bound field. The instance is single-use: a second unbind throws.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class OnboardingActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity until unbind; a null value marks the bindings as already cleared.
   */
  private OnboardingActivity target;

  /**
   * These three views are kept only so unbind can remove the click listeners set on them.
   */
  private View viewHelpButton;

  private View viewReconnectButton;

  private View viewQuitSetupButton;

  public OnboardingActivity_ViewBinding(OnboardingActivity target) {
    // Uses the window's decor view as the search root, so every lookup covers the activity's whole
    // view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
    this.target = target;

    View view;
    // The required lookups throw if the id is missing or the view has the wrong type, and the
    // quoted description goes into that error message.
    target.mContainerView = Utils.findRequiredViewAsType(source, R.id.containerView, "field 'mContainerView'", FrameLayout.class);
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    // The clickable views are found and cast in two steps because the same untyped view is also
    // stored for listener cleanup.
    view = Utils.findRequiredView(source, R.id.toolbar_help, "field 'mHelpButton' and method 'onHelpButtonPressed'");
    target.mHelpButton = Utils.castView(view, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
    viewHelpButton = view;
    // The debouncing listener ignores a click that arrives before the previous click has been
    // handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpButtonPressed();
      }
    });
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    target.mSpeakerDisconnectedLayout = Utils.findRequiredView(source, R.id.speakerDisconnectedLayout, "field 'mSpeakerDisconnectedLayout'");
    target.mSpeakerDisconnectedProgressBar = Utils.findRequiredViewAsType(source, R.id.speakerDisconnectedProgressBar, "field 'mSpeakerDisconnectedProgressBar'", ProgressBar.class);
    target.mSpeakerDisconnectedImage = Utils.findRequiredViewAsType(source, R.id.speakerDisconnectedImage, "field 'mSpeakerDisconnectedImage'", ImageView.class);
    target.mSpeakerDisconnectedProgressText = Utils.findRequiredViewAsType(source, R.id.speakerDisconnectedProgressText, "field 'mSpeakerDisconnectedProgressText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.speakerDisconnectedReconnectButton, "field 'mSpeakerDisconnectedReconnectButton' and method 'onReconnectButtonPressed'");
    target.mSpeakerDisconnectedReconnectButton = Utils.castView(view, R.id.speakerDisconnectedReconnectButton, "field 'mSpeakerDisconnectedReconnectButton'", Button.class);
    viewReconnectButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReconnectButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.speakerDisconnectedQuitSetupButton, "field 'mSpeakerDisconnectedQuitSetupButton' and method 'onQuitSetupButtonPressed'");
    target.mSpeakerDisconnectedQuitSetupButton = Utils.castView(view, R.id.speakerDisconnectedQuitSetupButton, "field 'mSpeakerDisconnectedQuitSetupButton'", Button.class);
    viewQuitSetupButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onQuitSetupButtonPressed();
      }
    });
    target.mBackground = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackground'", ImageView.class);
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    // Copying into a local and then nulling the field means a second call fails here rather than
    // touching views that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainerView = null;
    target.mToolbar = null;
    target.mHelpButton = null;
    target.mBackButton = null;
    target.mSpeakerDisconnectedLayout = null;
    target.mSpeakerDisconnectedProgressBar = null;
    target.mSpeakerDisconnectedImage = null;
    target.mSpeakerDisconnectedProgressText = null;
    target.mSpeakerDisconnectedReconnectButton = null;
    target.mSpeakerDisconnectedQuitSetupButton = null;
    target.mBackground = null;

    // The anonymous listeners capture the activity, so they are removed to stop the views from
    // keeping it reachable after unbind.
    viewHelpButton.setOnClickListener(null);
    viewHelpButton = null;
    viewReconnectButton.setOnClickListener(null);
    viewReconnectButton = null;
    viewQuitSetupButton.setOnClickListener(null);
    viewQuitSetupButton = null;
  }
}
