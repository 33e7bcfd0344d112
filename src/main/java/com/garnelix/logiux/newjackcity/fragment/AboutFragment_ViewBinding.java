/*
 * Butter Knife binding for AboutFragment: the constructor finds the header TextView in the
 * fragment's view and stores it, throwing if the view is missing or of another type, and unbind
 * clears the field.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  public AboutFragment_ViewBinding(AboutFragment target, View source) {
    this.target = target;

    target.mAboutHeaderText = Utils.findRequiredViewAsType(source, R.id.about_header, "field 'mAboutHeaderText'", TextView.class);
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAboutHeaderText = null;
  }
}
