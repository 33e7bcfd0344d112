/*
 * Sets the title field of a DrawerMenuSectionView from the child with id title, and sets it back
 * to null on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class DrawerMenuSectionView_ViewBinding implements Unbinder {
  private DrawerMenuSectionView target;

  /**
   * The section view itself is the root that is searched.
   */
  public DrawerMenuSectionView_ViewBinding(DrawerMenuSectionView target) {
    this(target, target);
  }

  public DrawerMenuSectionView_ViewBinding(DrawerMenuSectionView target, View source) {
    this.target = target;

    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawerMenuSectionView target = this.target;
    // A second unbind throws, because the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
