/*
 * Binds the progress overlay field of a SecureSPPFragment to the layout view with id progressView,
 * and clears it again in unbind. Unbind works only once: a second call throws
 * IllegalStateException because the target is already null.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SecureSPPFragment_ViewBinding implements Unbinder {
  private SecureSPPFragment target;

  public SecureSPPFragment_ViewBinding(SecureSPPFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progressView, "field 'progressLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SecureSPPFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
  }
}
