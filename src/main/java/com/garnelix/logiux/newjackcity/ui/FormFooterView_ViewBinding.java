/*
 * Sets the title field of a FormFooterView from its child with id title, and nulls it on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormFooterView_ViewBinding implements Unbinder {
  private FormFooterView target;

  /**
   * Looks the id up within the footer view itself.
   */
  public FormFooterView_ViewBinding(FormFooterView target) {
    this(target, target);
  }

  public FormFooterView_ViewBinding(FormFooterView target, View source) {
    this.target = target;

    // Throws if no TextView with this id exists.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
  }

  @Override
  public void unbind() {
    FormFooterView target = this.target;
    // A repeated unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
  }
}
