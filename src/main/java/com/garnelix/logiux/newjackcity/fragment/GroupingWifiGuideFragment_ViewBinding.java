/*
 * Generated-style binding for the Wi-Fi guide that routes the two button clicks to the fragment's
 * handlers and removes those listeners again on unbind.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

/**
 * Wires the guide's two buttons. Either id missing from the layout throws at construction.
 */
public class GroupingWifiGuideFragment_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which also marks the bindings as already cleared.
   */
  private GroupingWifiGuideFragment target;

  private View gotItButtonView;

  private View visitSiteButtonView;

  public GroupingWifiGuideFragment_ViewBinding(final GroupingWifiGuideFragment target, View source) {
    this.target = target;

    View view;
    // The quoted text names the handler in the error thrown when the id is missing.
    view = Utils.findRequiredView(source, R.id.gotItButton, "method 'onGotItPressed'");
    gotItButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGotItPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.visitSiteButton, "method 'onVisitSitePressed'");
    visitSiteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVisitSitePressed();
      }
    });
  }

  @Override
  public void unbind() {
    // A second call throws instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing the listeners lets the views drop the anonymous classes that keep a reference to
    // the fragment.
    gotItButtonView.setOnClickListener(null);
    gotItButtonView = null;
    visitSiteButtonView.setOnClickListener(null);
    visitSiteButtonView = null;
  }
}
