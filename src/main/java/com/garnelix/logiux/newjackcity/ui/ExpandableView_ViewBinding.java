/*
 * Fills the three bound child fields of an ExpandableView from a source view and clears them again
 * on unbind. Each lookup is required, so a missing id or a view of another type fails at bind time
 * with a message naming the field.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class ExpandableView_ViewBinding implements Unbinder {
  private ExpandableView target;

  public ExpandableView_ViewBinding(ExpandableView target) {
    this(target, target);
  }

  public ExpandableView_ViewBinding(ExpandableView target, View source) {
    this.target = target;

    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.titleTextView, "field 'titleTextView'", TextView.class);
    target.contentView = Utils.findRequiredViewAsType(source, R.id.contentView, "field 'contentView'", TextView.class);
    target.arrowIcon = Utils.findRequiredViewAsType(source, R.id.arrowIcon, "field 'arrowIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    ExpandableView target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTextView = null;
    target.contentView = null;
    target.arrowIcon = null;
  }
}
