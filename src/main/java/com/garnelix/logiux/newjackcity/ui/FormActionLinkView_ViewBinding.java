/*
 * Binds the title, info and link text views of a FormActionLinkView by id; unbind nulls all three
 * fields, so the view drops these references.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormActionLinkView_ViewBinding implements Unbinder {
  private FormActionLinkView target;

  /**
   * Searches the link view's own children for the three ids.
   */
  public FormActionLinkView_ViewBinding(FormActionLinkView target) {
    this(target, target);
  }

  public FormActionLinkView_ViewBinding(FormActionLinkView target, View source) {
    this.target = target;

    // Each lookup fails with an exception if its id is missing or the view is not a TextView.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mInfoView = Utils.findRequiredViewAsType(source, R.id.info, "field 'mInfoView'", TextView.class);
    target.mLinkView = Utils.findRequiredViewAsType(source, R.id.link, "field 'mLinkView'", TextView.class);
  }

  @Override
  public void unbind() {
    FormActionLinkView target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mInfoView = null;
    target.mLinkView = null;
  }
}
