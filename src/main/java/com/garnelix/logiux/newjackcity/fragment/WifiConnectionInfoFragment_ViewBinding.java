/*
 * Binds WifiConnectionInfoFragment's two button fields to their views, routes their clicks to the
 * fragment's handlers, and releases both in unbind().
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class WifiConnectionInfoFragment_ViewBinding implements Unbinder {
  private WifiConnectionInfoFragment target;

  private View connectButtonView;
  private View forgetNetworkButtonView;

  public WifiConnectionInfoFragment_ViewBinding(final WifiConnectionInfoFragment target,
      View source) {
    this.target = target;

    View view;
    // Each button is looked up, checked as a TextView and given a debouncing click listener, and
    // its view is kept so unbind() can detach that listener.
    view = Utils.findRequiredView(source, R.id.connectButton, "field 'mConnectButton' and method 'onConnectButtonPressed'");
    target.mConnectButton = Utils.castView(view, R.id.connectButton, "field 'mConnectButton'", TextView.class);
    connectButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnectButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetNetworkButton, "field 'mForgetButton' and method 'onForgetNetworkButtonPressed'");
    target.mForgetButton = Utils.castView(view, R.id.forgetNetworkButton, "field 'mForgetButton'", TextView.class);
    forgetNetworkButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetNetworkButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    WifiConnectionInfoFragment target = this.target;
    // A second unbind() throws here instead of failing on the already-nulled view fields further
    // down.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mConnectButton = null;
    target.mForgetButton = null;

    // Clearing the click listeners stops the views from calling a fragment whose button fields are
    // now null.
    connectButtonView.setOnClickListener(null);
    connectButtonView = null;
    forgetNetworkButtonView.setOnClickListener(null);
    forgetNetworkButtonView = null;
  }
}
