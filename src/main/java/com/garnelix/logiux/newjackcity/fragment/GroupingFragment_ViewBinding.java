/*
 * Binds GroupingFragment's views for ButterKnife: the constructor finds each view by id in source,
 * stores it in the fragment's fields and gives the clickable ones debounced listeners that call
 * the fragment's handler methods. unbind reverses this by nulling those fields and removing the
 * listeners. The class keeps its own reference to each clickable view, because unbind nulls the
 * fragment's fields first and two of the clicked views (close and learn more) have no field at
 * all. The constructor runs once per view tree, and unbind may be called only once after it.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.AuthPopUpView;
import com.garnelix.logiux.newjackcity.ui.BroadcastingRetryPopUp;
import com.garnelix.logiux.newjackcity.ui.SideSeekBar;
import com.garnelix.logiux.newjackcity.ui.SpiderFrameLayout;
import com.garnelix.logiux.newjackcity.ui.UEDeviceView;

public class GroupingFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes it the marker that the bindings are already cleared.
   */
  private GroupingFragment target;

  /**
   * These six references exist only so unbind can detach the click listeners, since the fragment
   * fields are cleared before that happens.
   */
  private View viewStereoButton;

  private View viewDoubleUpButton;

  private View viewSwapSpeakersButton;

  private View viewVolumeSyncButton;

  private View viewCloseButton;

  private View viewLearnMorePanel;

  public GroupingFragment_ViewBinding(final GroupingFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener.
    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.mainDeviceView = Utils.findRequiredViewAsType(source, R.id.mainDeviceView, "field 'mainDeviceView'", UEDeviceView.class);
    target.spiderContainer = Utils.findRequiredViewAsType(source, R.id.spiderContainer, "field 'spiderContainer'", SpiderFrameLayout.class);
    target.hostNameCloud = Utils.findRequiredViewAsType(source, R.id.hostNameCloud, "field 'hostNameCloud'", TextView.class);
    target.speakersFoundLabel = Utils.findRequiredViewAsType(source, R.id.speakersFoundLabel, "field 'speakersFoundLabel'", TextView.class);
    target.drawerRecyclerView = Utils.findRequiredViewAsType(source, R.id.drawerRecyclerView, "field 'drawerRecyclerView'", RecyclerView.class);
    // For the buttons, the raw view is found first because it is needed both for the field and for
    // the listener.
    view = Utils.findRequiredView(source, R.id.stereoButton, "field 'stereoButton' and method 'onStereoButtonPressed'");
    target.stereoButton = view;
    viewStereoButton = view;
    // DebouncingOnClickListener drops clicks that come in right after one it has just handled, so
    // a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStereoButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.doubleUpButton, "field 'doubleUpButton' and method 'onDoubleUpButtonPressed'");
    target.doubleUpButton = view;
    viewDoubleUpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoubleUpButtonPressed();
      }
    });
    target.doubleUpPanel = Utils.findRequiredView(source, R.id.doubleUpPanel, "field 'doubleUpPanel'");
    view = Utils.findRequiredView(source, R.id.swapSpeakersButton, "field 'swapSpeakersButton' and method 'onSwapSpeakersButtonPressed'");
    // castView checks the type only after the lookup, since the listener is attached to the same
    // untyped view.
    target.swapSpeakersButton = Utils.castView(view, R.id.swapSpeakersButton, "field 'swapSpeakersButton'", ImageView.class);
    viewSwapSpeakersButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwapSpeakersButtonPressed();
      }
    });
    target.balancePanel = Utils.findRequiredView(source, R.id.balancePanel, "field 'balancePanel'");
    target.balanceSeekBar = Utils.findRequiredViewAsType(source, R.id.balanceSeekBar, "field 'balanceSeekBar'", SideSeekBar.class);
    target.leftLabel = Utils.findRequiredView(source, R.id.leftLabel, "field 'leftLabel'");
    target.rightLabel = Utils.findRequiredView(source, R.id.rightLabel, "field 'rightLabel'");
    target.balanceLabel = Utils.findRequiredView(source, R.id.balanceLabel, "field 'balanceLabel'");
    target.volumeSyncedLayout = Utils.findRequiredView(source, R.id.volumeSyncedLayout, "field 'volumeSyncedLayout'");
    view = Utils.findRequiredView(source, R.id.volumeSyncButton, "field 'volumeSyncButton' and method 'onVolumeSyncButtonPressed'");
    target.volumeSyncButton = view;
    viewVolumeSyncButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVolumeSyncButtonPressed();
      }
    });
    target.volumeSyncingLayout = Utils.findRequiredView(source, R.id.volumeSyncingLayout, "field 'volumeSyncingLayout'");
    target.authPopUpView = Utils.findRequiredViewAsType(source, R.id.authPopUpView, "field 'authPopUpView'", AuthPopUpView.class);
    target.broadcastingRetryPopUpView = Utils.findRequiredViewAsType(source, R.id.broadcastingRetryPopUpView, "field 'broadcastingRetryPopUpView'", BroadcastingRetryPopUp.class);
    target.loadingLabel = Utils.findRequiredViewAsType(source, R.id.loadingLabel, "field 'loadingLabel'", TextView.class);
    // The close button has only a handler and no field, so the description mentions just the
    // method.
    view = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseButtonPressed'");
    viewCloseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnMorePanel, "method 'onLearnMorePressed'");
    viewLearnMorePanel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMorePressed();
      }
    });
  }

  @Override
  public void unbind() {
    GroupingFragment target = this.target;
    // A second unbind fails here instead of running into null views further down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so this binding no longer points at the fragment whatever happens in the
    // remaining steps.
    this.target = null;

    target.titleView = null;
    target.mainDeviceView = null;
    target.spiderContainer = null;
    target.hostNameCloud = null;
    target.speakersFoundLabel = null;
    target.drawerRecyclerView = null;
    target.stereoButton = null;
    target.doubleUpButton = null;
    target.doubleUpPanel = null;
    target.swapSpeakersButton = null;
    target.balancePanel = null;
    target.balanceSeekBar = null;
    target.leftLabel = null;
    target.rightLabel = null;
    target.balanceLabel = null;
    target.volumeSyncedLayout = null;
    target.volumeSyncButton = null;
    target.volumeSyncingLayout = null;
    target.authPopUpView = null;
    target.broadcastingRetryPopUpView = null;
    target.loadingLabel = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes, which capture target.
    viewStereoButton.setOnClickListener(null);
    viewStereoButton = null;
    viewDoubleUpButton.setOnClickListener(null);
    viewDoubleUpButton = null;
    viewSwapSpeakersButton.setOnClickListener(null);
    viewSwapSpeakersButton = null;
    viewVolumeSyncButton.setOnClickListener(null);
    viewVolumeSyncButton = null;
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
    viewLearnMorePanel.setOnClickListener(null);
    viewLearnMorePanel = null;
  }
}
