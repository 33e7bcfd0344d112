/*
 * Binds the title and info text views of a FormActionView by id, and nulls both fields on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormActionView_ViewBinding implements Unbinder {
  private FormActionView target;

  /**
   * The action view is both the target and the root searched for the ids.
   */
  public FormActionView_ViewBinding(FormActionView target) {
    this(target, target);
  }

  public FormActionView_ViewBinding(FormActionView target, View source) {
    this.target = target;

    // A missing id, or a view that is not a TextView, makes binding fail with an exception.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoView'", TextView.class);
  }

  @Override
  public void unbind() {
    FormActionView target = this.target;
    // Only the first unbind clears the fields; any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mInfoView = null;
  }
}
