/*
 * Wires the cancel button's click to `AuthorizationFragment.onCancelPairButtonPressed` and removes
 * it again on unbind. No field bindings exist, so the view reference is kept only to detach the
 * listener.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class AuthorizationFragment_ViewBinding implements Unbinder {
  private AuthorizationFragment target;

  private View cancelButtonView;

  public AuthorizationFragment_ViewBinding(final AuthorizationFragment target, View source) {
    this.target = target;

    View view;
    // Throws `IllegalStateException` if the inflated layout has no `cancelButton`.
    view = Utils.findRequiredView(source, R.id.cancelButton, "method 'onCancelPairButtonPressed'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelPairButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    AuthorizationFragment target = this.target;
    // Calling `unbind` twice throws, because the first call left `target` null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
