/*
 * Fills a FormUpdateFirmwareView's title and link text fields from its child views by id and
 * clears them in unbind, so the target's references last only between the two calls.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormUpdateFirmwareView_ViewBinding implements Unbinder {
  private FormUpdateFirmwareView target;

  public FormUpdateFirmwareView_ViewBinding(FormUpdateFirmwareView target) {
    this(target, target);
  }

  public FormUpdateFirmwareView_ViewBinding(FormUpdateFirmwareView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or the
    // view is not a TextView.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mLinkView = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkView'", TextView.class);
  }

  @Override
  public void unbind() {
    FormUpdateFirmwareView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mLinkView = null;
  }
}
