/*
 * Connects three child views of a DrawerMenuItemView to its fields by id and clears them again on
 * unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class DrawerMenuItemView_ViewBinding implements Unbinder {
  private DrawerMenuItemView target;

  /**
   * Looks the ids up in the item view's own children.
   */
  public DrawerMenuItemView_ViewBinding(DrawerMenuItemView target) {
    this(target, target);
  }

  public DrawerMenuItemView_ViewBinding(DrawerMenuItemView target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the id is missing or the view has
    // another type, so a layout without one of these ids breaks at bind time.
    target.mBackgroundLayout = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackgroundLayout'", LinearLayout.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    DrawerMenuItemView target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundLayout = null;
    target.mImageView = null;
    target.mTitleView = null;
  }
}
