/*
 * Links TabBar's container field to the required view with id itemViewContainer and clears it
 * again on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TabBar_ViewBinding implements Unbinder {
  private TabBar target;

  public TabBar_ViewBinding(TabBar target) {
    // The one-argument form searches the target itself, which matches ButterKnife.bind(this) in
    // TabBar.
    this(target, target);
  }

  public TabBar_ViewBinding(TabBar target, View source) {
    this.target = target;

    target.mItemViewContainer = Utils.findRequiredViewAsType(source, R.id.itemViewContainer, "field 'mItemViewContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TabBar target = this.target;
    // Because target is nulled below, a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemViewContainer = null;
  }
}
