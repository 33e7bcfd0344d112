/*
 * Binds the developer-options screen's layout to its fragment. The constructor looks up eighteen
 * views in a given root view by resource ID. It checks each against its expected selector, toggle,
 * input or action-link type and stores it in a field of the target fragment. unbind() sets those
 * same fields back to null. No click listeners are attached here, so unbinding only clears
 * references. The constructor must run after the layout is inflated, and unbind() may be called
 * once per binding.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.FormActionLinkView;
import com.garnelix.logiux.newjackcity.ui.FormInputView;
import com.garnelix.logiux.newjackcity.ui.FormSelectorView;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;

public class DevOptionsFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled; null once unbind() has run, which is how a second
   * unbind() is detected.
   */
  private DevOptionsFragment target;

  /**
   * Each lookup throws IllegalStateException, naming the field in its message, if the ID is
   * missing from source or the view is not of the requested class. A layout lacking any of these
   * views therefore fails here rather than with a later NullPointerException.
   */
  public DevOptionsFragment_ViewBinding(DevOptionsFragment target, View source) {
    this.target = target;

    target.mAlexaLangSelector = Utils.findRequiredViewAsType(source, R.id.alexaLanguageSelector, "field 'mAlexaLangSelector'", FormSelectorView.class);
    target.mForceOnboardingToggle = Utils.findRequiredViewAsType(source, R.id.forceOnboardingToggle, "field 'mForceOnboardingToggle'", FormToggleView.class);
    target.mBLEOnboardingToggle = Utils.findRequiredViewAsType(source, R.id.bleOnboarding, "field 'mBLEOnboardingToggle'", FormToggleView.class);
    target.mDiscoveryFilteringToggle = Utils.findRequiredViewAsType(source, R.id.discoveryFilteringToggle, "field 'mDiscoveryFilteringToggle'", FormToggleView.class);
    target.mBtFilterInputView = Utils.findRequiredViewAsType(source, R.id.btFilterInputView, "field 'mBtFilterInputView'", FormInputView.class);
    target.mAlexaLogsToggle = Utils.findRequiredViewAsType(source, R.id.alexaLogsToggle, "field 'mAlexaLogsToggle'", FormToggleView.class);
    target.mClearLogsButton = Utils.findRequiredViewAsType(source, R.id.clearLogsButton, "field 'mClearLogsButton'", FormActionLinkView.class);
    target.mSendLogsButton = Utils.findRequiredViewAsType(source, R.id.sendLogsButton, "field 'mSendLogsButton'", FormActionLinkView.class);
    target.mSkipOTAToggle = Utils.findRequiredViewAsType(source, R.id.skipOTAToggle, "field 'mSkipOTAToggle'", FormToggleView.class);
    target.mEmulatorToggle = Utils.findRequiredViewAsType(source, R.id.enableEmulatorToggle, "field 'mEmulatorToggle'", FormToggleView.class);
    target.mSupportHfpToggle = Utils.findRequiredViewAsType(source, R.id.supportHfpToggle, "field 'mSupportHfpToggle'", FormToggleView.class);
    target.mAlexaWithoutSpeakerToggle = Utils.findRequiredViewAsType(source, R.id.alexaWithoutSpeakerToggle, "field 'mAlexaWithoutSpeakerToggle'", FormToggleView.class);
    target.mEnableAvsInWild = Utils.findRequiredViewAsType(source, R.id.enableAvsInWild, "field 'mEnableAvsInWild'", FormToggleView.class);
    target.mEnableAlexaBeta = Utils.findRequiredViewAsType(source, R.id.enableAlexaBetaToggle, "field 'mEnableAlexaBeta'", FormToggleView.class);
    target.mEnableDemoModeView = Utils.findRequiredViewAsType(source, R.id.enableDemoModeView, "field 'mEnableDemoModeView'", FormActionLinkView.class);
    target.mOtaServerSelector = Utils.findRequiredViewAsType(source, R.id.otaServerSelector, "field 'mOtaServerSelector'", FormSelectorView.class);
    target.mPullSpeakerLogView = Utils.findRequiredViewAsType(source, R.id.pullSpeakerLog, "field 'mPullSpeakerLogView'", FormActionLinkView.class);
    target.mSendSpeakerLogView = Utils.findRequiredViewAsType(source, R.id.sendSpeakerLog, "field 'mSendSpeakerLogView'", FormActionLinkView.class);
  }

  @Override
  public void unbind() {
    // Copies the target into a local before nulling the field, so the fields below can still be
    // cleared after the binding is marked as released.
    DevOptionsFragment target = this.target;
    // A second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the view tree be garbage-collected while the fragment
    // instance lives on, for example when its view is destroyed and recreated.
    target.mAlexaLangSelector = null;
    target.mForceOnboardingToggle = null;
    target.mBLEOnboardingToggle = null;
    target.mDiscoveryFilteringToggle = null;
    target.mBtFilterInputView = null;
    target.mAlexaLogsToggle = null;
    target.mClearLogsButton = null;
    target.mSendLogsButton = null;
    target.mSkipOTAToggle = null;
    target.mEmulatorToggle = null;
    target.mSupportHfpToggle = null;
    target.mAlexaWithoutSpeakerToggle = null;
    target.mEnableAvsInWild = null;
    target.mEnableAlexaBeta = null;
    target.mEnableDemoModeView = null;
    target.mOtaServerSelector = null;
    target.mPullSpeakerLogView = null;
    target.mSendSpeakerLogView = null;
  }
}
