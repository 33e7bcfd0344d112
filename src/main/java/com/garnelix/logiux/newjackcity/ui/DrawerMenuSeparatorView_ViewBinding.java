/*
 * Looks up the separator line by id under a source view and stores it in the target's field, then
 * clears it again in unbind. The one-argument constructor uses the target itself as the source.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class DrawerMenuSeparatorView_ViewBinding implements Unbinder {
  private DrawerMenuSeparatorView target;

  public DrawerMenuSeparatorView_ViewBinding(DrawerMenuSeparatorView target) {
    this(target, target);
  }

  public DrawerMenuSeparatorView_ViewBinding(DrawerMenuSeparatorView target, View source) {
    this.target = target;

    target.mSeparatorLine = Utils.findRequiredView(source, R.id.separatorLine, "field 'mSeparatorLine'");
  }

  @Override
  public void unbind() {
    DrawerMenuSeparatorView target = this.target;
    // A second unbind throws. The target is nulled before its field so the binding no longer holds
    // it.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSeparatorLine = null;
  }
}
