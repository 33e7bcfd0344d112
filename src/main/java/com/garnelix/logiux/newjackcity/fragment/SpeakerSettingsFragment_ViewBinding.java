/*
 * Binds the speaker settings screen's view fields and two click handlers from an inflated layout,
 * and releases them again. The constructor looks up each view by id, writes it straight into the
 * fragment's fields, and attaches debounced click listeners that call the fragment's handler
 * methods. The two clicked views are also kept here so unbind can detach their listeners. unbind
 * may run only once after construction: it nulls every bound field, and a second call throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormActionView;
import com.garnelix.logiux.newjackcity.ui.FormHeaderView;
import com.garnelix.logiux.newjackcity.ui.FormInfoView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;

public class SpeakerSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what the guard in unbind checks on a repeated call.
   */
  private SpeakerSettingsFragment target;

  /**
   * Kept so unbind can detach the click listener from the settings layout.
   */
  private View view2131296858;

  /**
   * The forget-speaker button, kept only so unbind can remove its click listener.
   */
  private View view2131296521;

  /**
   * The fragment's fields are assigned from this class, so they must not be private. source is the
   * root view that every id is looked up in.
   */
  public SpeakerSettingsFragment_ViewBinding(final SpeakerSettingsFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has another type,
    // so the layout and the field types must stay in step.
    // The settings layout is both a bound field and a click target, so it is looked up once and
    // then cast.
    view = Utils.findRequiredView(source, R.id.settingsLayout, "field 'mSettingsLayout' and method 'onUnavailableSettingsPressed'");
    target.mSettingsLayout = Utils.castView(view, R.id.settingsLayout, "field 'mSettingsLayout'", LinearLayout.class);
    view2131296858 = view;
    // The debouncing listener ignores rapid repeat clicks, so the handler is not run twice for a
    // quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUnavailableSettingsPressed();
      }
    });
    // The views from here on have no click handler, so one call both finds each view and checks
    // its type.
    target.mTouchLayout = Utils.findRequiredViewAsType(source, R.id.touchLayout, "field 'mTouchLayout'", ViewGroup.class);
    target.mSpeakerNotConnectedAlert = Utils.findRequiredViewAsType(source, R.id.speakerNotConnectedAlert, "field 'mSpeakerNotConnectedAlert'", LinearLayout.class);
    target.mNameAction = Utils.findRequiredViewAsType(source, R.id.speakerNameAction, "field 'mNameAction'", FormActionView.class);
    // The serial number and MAC rows are bound as FormActionView like the action rows, so the
    // layout must declare them with that type or a subclass.
    target.mSpeakerSerialNumberInfoView = Utils.findRequiredViewAsType(source, R.id.speakerSerialNumberInfoView, "field 'mSpeakerSerialNumberInfoView'", FormActionView.class);
    target.mSpeakerMacInfoView = Utils.findRequiredViewAsType(source, R.id.speakerMacInfoView, "field 'mSpeakerMacInfoView'", FormActionView.class);
    target.mWifiAction = Utils.findRequiredViewAsType(source, R.id.wifiAction, "field 'mWifiAction'", FormActionView.class);
    target.mAlexaSignInSignOutAction = Utils.findRequiredViewAsType(source, R.id.alexaSignInSignOutAction, "field 'mAlexaSignInSignOutAction'", FormActionView.class);
    target.mPowerSavingsHeader = Utils.findRequiredViewAsType(source, R.id.powerSavingsHeader, "field 'mPowerSavingsHeader'", FormHeaderView.class);
    target.mAutoPowerSelector = Utils.findRequiredViewAsType(source, R.id.autoPowerOffSelector, "field 'mAutoPowerSelector'", FormSelectorView.class);
    target.mSoundsHeader = Utils.findRequiredViewAsType(source, R.id.soundsHeader, "field 'mSoundsHeader'", FormHeaderView.class);
    target.mSpeakerLanguageSelector = Utils.findRequiredViewAsType(source, R.id.speakerLanguageSelector, "field 'mSpeakerLanguageSelector'", FormSelectorView.class);
    target.mFirmwareVersionAction = Utils.findRequiredViewAsType(source, R.id.firmwareVersionAction, "field 'mFirmwareVersionAction'", FormActionLinkView.class);
    target.mFirmwareAutoUpdateAction = Utils.findRequiredViewAsType(source, R.id.firmwareAutoUpdateAction, "field 'mFirmwareAutoUpdateAction'", FormActionView.class);
    target.mPrivacyAction = Utils.findRequiredViewAsType(source, R.id.privacyAction, "field 'mPrivacyAction'", FormInfoView.class);
    target.mRemotePowerToggle = Utils.findRequiredViewAsType(source, R.id.remotePowerToggle, "field 'mRemotePowerToggle'", FormToggleView.class);
    target.mSpeakerSoundsToggle = Utils.findRequiredViewAsType(source, R.id.speakerSoundToggle, "field 'mSpeakerSoundsToggle'", FormToggleView.class);
    // The forget button gets no fragment field. It is looked up as a plain View only to attach its
    // listener.
    view = Utils.findRequiredView(source, R.id.forgetSpeakerButton, "method 'onForgetSpeakerButtonPressed'");
    view2131296521 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetSpeakerButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SpeakerSettingsFragment target = this.target;
    // A second unbind fails loudly instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated call hit the check above.
    this.target = null;

    target.mSettingsLayout = null;
    target.mTouchLayout = null;
    target.mSpeakerNotConnectedAlert = null;
    target.mNameAction = null;
    target.mSpeakerSerialNumberInfoView = null;
    target.mSpeakerMacInfoView = null;
    target.mWifiAction = null;
    target.mAlexaSignInSignOutAction = null;
    target.mPowerSavingsHeader = null;
    target.mAutoPowerSelector = null;
    target.mSoundsHeader = null;
    target.mSpeakerLanguageSelector = null;
    target.mFirmwareVersionAction = null;
    target.mFirmwareAutoUpdateAction = null;
    target.mPrivacyAction = null;
    target.mRemotePowerToggle = null;
    target.mSpeakerSoundsToggle = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // fragment reachable.
    view2131296858.setOnClickListener(null);
    view2131296858 = null;
    view2131296521.setOnClickListener(null);
    view2131296521 = null;
  }
}
