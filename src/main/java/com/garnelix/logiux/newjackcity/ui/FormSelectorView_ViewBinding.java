/*
 * Looks up the info text, title text and spinner of a FormSelectorView by id and stores them in
 * its fields, then nulls those fields in unbind; a binding is built once and unbound once.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormSelectorView_ViewBinding implements Unbinder {
  private FormSelectorView target;

  public FormSelectorView_ViewBinding(FormSelectorView target) {
    // The view itself is the root searched for the ids.
    this(target, target);
  }

  public FormSelectorView_ViewBinding(FormSelectorView target, View source) {
    this.target = target;

    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoView'", TextView.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mSpinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'mSpinner'", ClosableSpinner.class);
  }

  @Override
  public void unbind() {
    FormSelectorView target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInfoView = null;
    target.mTitleView = null;
    target.mSpinner = null;
  }
}
