/*
 * Binds the grouping screen's layout to its fragment. The constructor fills nineteen fragment
 * fields with views and attaches debounced click listeners that forward six buttons to the
 * fragment's handler methods. Four of those buttons are also stored in fragment fields, while
 * close and learn-more are found only to receive clicks. Every button with a listener is kept in a
 * private field, so unbind() can first null the fragment's fields and then detach each listener.
 * Any missing or wrongly typed view makes the constructor throw, so the layout must contain all of
 * these IDs.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.SideSeekBar;
import com.garnelix.logiux.newjackcity.ui.SpiderFrameLayout;
import com.garnelix.logiux.newjackcity.ui.UEDeviceView;

public class GroupingCountOnlyFragment_ViewBinding implements Unbinder {
  private GroupingCountOnlyFragment target;

  /**
   * Each of the six view fields below exists only so unbind() can remove the click listener it was
   * given.
   */
  private View doubleUpButtonView;

  private View stereoButtonView;

  private View swapSpeakersButtonView;

  private View volumeSyncButtonView;

  private View closeButtonView;

  private View learnMoreButtonView;

  public GroupingCountOnlyFragment_ViewBinding(final GroupingCountOnlyFragment target,
      View source) {
    this.target = target;

    // Typed lookups throw IllegalStateException if the view is absent or not of the named class,
    // for example if spiderContainer is not a SpiderFrameLayout.
    target.spiderContainer = Utils.findRequiredViewAsType(source, R.id.spiderContainer, "field 'spiderContainer'", SpiderFrameLayout.class);
    target.mainDeviceView = Utils.findRequiredViewAsType(source, R.id.mainDeviceView, "field 'mainDeviceView'", UEDeviceView.class);
    target.hostNameCloud = Utils.findRequiredViewAsType(source, R.id.hostNameCloud, "field 'hostNameCloud'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    View view;
    // The same View object is stored in the fragment field, kept here for unbinding, and given the
    // listener, so all three refer to one view.
    view = Utils.findRequiredView(source, R.id.doubleUpButton, "field 'doubleUpButton' and method 'onDoubleUpButtonPressed'");
    target.doubleUpButton = view;
    doubleUpButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoubleUpButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.stereoButton, "field 'stereoButton' and method 'onStereoButtonPressed'");
    target.stereoButton = view;
    stereoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStereoButtonPressed();
      }
    });
    // Panels and labels are found as plain Views with no type check; the fragment only gets a View
    // reference to them.
    target.doubleUpPanel = Utils.findRequiredView(source, R.id.doubleUpPanel, "field 'doubleUpPanel'");
    view = Utils.findRequiredView(source, R.id.swapSpeakersButton, "field 'swapSpeakersButton' and method 'onSwapSpeakersButtonPressed'");
    // castView narrows the found view to ImageView and throws if it is anything else, so the swap
    // button must be an image view in the layout.
    target.swapSpeakersButton = Utils.castView(view, R.id.swapSpeakersButton, "field 'swapSpeakersButton'", ImageView.class);
    swapSpeakersButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwapSpeakersButtonPressed();
      }
    });
    target.balancePanel = Utils.findRequiredView(source, R.id.balancePanel, "field 'balancePanel'");
    target.balanceSeekBar = Utils.findRequiredViewAsType(source, R.id.balanceSeekBar, "field 'balanceSeekBar'", SideSeekBar.class);
    target.leftLabel = Utils.findRequiredView(source, R.id.leftLabel, "field 'leftLabel'");
    target.balanceLabel = Utils.findRequiredView(source, R.id.balanceLabel, "field 'balanceLabel'");
    target.rightLabel = Utils.findRequiredView(source, R.id.rightLabel, "field 'rightLabel'");
    view = Utils.findRequiredView(source, R.id.volumeSyncButton, "field 'volumeSyncButton' and method 'onVolumeSyncButtonPressed'");
    target.volumeSyncButton = view;
    volumeSyncButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVolumeSyncButtonPressed();
      }
    });
    target.volumeSyncingLayout = Utils.findRequiredView(source, R.id.volumeSyncingLayout, "field 'volumeSyncingLayout'");
    target.volumeSyncedLayout = Utils.findRequiredView(source, R.id.volumeSyncedLayout, "field 'volumeSyncedLayout'");
    target.preparingView = Utils.findRequiredView(source, R.id.preparingView, "field 'preparingView'");
    target.preparedView = Utils.findRequiredView(source, R.id.preparedView, "field 'preparedView'");
    target.preparedLabel = Utils.findRequiredViewAsType(source, R.id.preparedLabel, "field 'preparedLabel'", TextView.class);
    // The close and learn-more buttons have no fragment field; their description mentions only the
    // method, so a missing ID reports the handler rather than a field.
    view = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseButtonPressed'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.learnMoreButton, "method 'onLearnMorePressed'");
    learnMoreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLearnMorePressed();
      }
    });
  }

  @Override
  public void unbind() {
    GroupingCountOnlyFragment target = this.target;
    // Throwing on a cleared target makes a second unbind() fail loudly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spiderContainer = null;
    target.mainDeviceView = null;
    target.hostNameCloud = null;
    target.titleView = null;
    target.doubleUpButton = null;
    target.stereoButton = null;
    target.doubleUpPanel = null;
    target.swapSpeakersButton = null;
    target.balancePanel = null;
    target.balanceSeekBar = null;
    target.leftLabel = null;
    target.balanceLabel = null;
    target.rightLabel = null;
    target.volumeSyncButton = null;
    target.volumeSyncingLayout = null;
    target.volumeSyncedLayout = null;
    target.preparingView = null;
    target.preparedView = null;
    target.preparedLabel = null;

    // Listeners are removed after the fragment fields are cleared. Each stored view is non-null
    // here because the constructor assigned all six before returning.
    doubleUpButtonView.setOnClickListener(null);
    doubleUpButtonView = null;
    stereoButtonView.setOnClickListener(null);
    stereoButtonView = null;
    swapSpeakersButtonView.setOnClickListener(null);
    swapSpeakersButtonView = null;
    volumeSyncButtonView.setOnClickListener(null);
    volumeSyncButtonView = null;
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
    learnMoreButtonView.setOnClickListener(null);
    learnMoreButtonView = null;
  }
}
