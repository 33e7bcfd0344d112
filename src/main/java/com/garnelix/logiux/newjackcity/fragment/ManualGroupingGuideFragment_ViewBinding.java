/*
 * Connects a ManualGroupingGuideFragment to its inflated view: the constructor writes the found
 * view into the fragment's field, and unbind clears both that field and the stored target.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

/**
 * Binds the optional body text of the guide; a layout without R.id.guideBody leaves the field null.
 */
public class ManualGroupingGuideFragment_ViewBinding implements Unbinder {
  private ManualGroupingGuideFragment target;

  public ManualGroupingGuideFragment_ViewBinding(ManualGroupingGuideFragment target, View source) {
    this.target = target;

    target.mBodyView = Utils.findOptionalViewAsType(source, R.id.guideBody, "field 'mBodyView'", TextView.class);
  }

  @Override
  public void unbind() {
    ManualGroupingGuideFragment target = this.target;
    // The target is set to null on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBodyView = null;
  }
}
