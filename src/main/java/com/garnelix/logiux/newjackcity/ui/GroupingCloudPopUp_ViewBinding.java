/*
 * Binds a GroupingCloudPopUp's container layout and its two triangle views to children found by
 * id; unbind drops them and the target, so the popup no longer holds the bound views.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class GroupingCloudPopUp_ViewBinding implements Unbinder {
  private GroupingCloudPopUp target;

  public GroupingCloudPopUp_ViewBinding(GroupingCloudPopUp target) {
    this(target, target);
  }

  public GroupingCloudPopUp_ViewBinding(GroupingCloudPopUp target, View source) {
    this.target = target;

    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
    // The triangles are looked up as plain View, with no type check, unlike the container.
    target.triangleViewUp = Utils.findRequiredView(source, R.id.triangleViewUp, "field 'triangleViewUp'");
    target.triangleViewDown = Utils.findRequiredView(source, R.id.triangleViewDown, "field 'triangleViewDown'");
  }

  @Override
  public void unbind() {
    GroupingCloudPopUp target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind hit the check above.
    this.target = null;

    target.container = null;
    target.triangleViewUp = null;
    target.triangleViewDown = null;
  }
}
