/*
 * Binds AuthPopUpView's two fields to views found by id under a source view, then clears them in
 * unbind. The GroupingCloudPopUp_ViewBinding superclass binds and clears the inherited fields.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class AuthPopUpView_ViewBinding extends GroupingCloudPopUp_ViewBinding {
  private AuthPopUpView target;

  public AuthPopUpView_ViewBinding(AuthPopUpView target) {
    this(target, target);
  }

  public AuthPopUpView_ViewBinding(AuthPopUpView target, View source) {
    super(target, source);

    this.target = target;

    target.linkView = Utils.findRequiredView(source, R.id.linkView, "field 'linkView'");
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.bodyText, "field 'bodyText'", TextView.class);
  }

  @Override
  public void unbind() {
    AuthPopUpView target = this.target;
    // A second unbind throws here. The target reference is cleared before the fields, and
    // super.unbind runs last so the parent's bindings are released too.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.linkView = null;
    target.bodyText = null;

    super.unbind();
  }
}
