/*
 * Connects FormToggleView's view fields to the child views found by id in a source view, and
 * clears them again on unbind. Each lookup throws if the id is missing or the view has the wrong
 * type, so binding fails at once instead of leaving a null field.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class FormToggleView_ViewBinding implements Unbinder {
  private FormToggleView target;

  public FormToggleView_ViewBinding(FormToggleView target) {
    this(target, target);
  }

  public FormToggleView_ViewBinding(FormToggleView target, View source) {
    this.target = target;

    target.mBackgroundView = Utils.findRequiredView(source, R.id.backgroundView, "field 'mBackgroundView'");
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.description, "field 'mDescriptionView'", TextView.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.toggle, "field 'mSwitch'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    FormToggleView target = this.target;
    // A second unbind throws, because target is set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackgroundView = null;
    target.mTitleView = null;
    target.mDescriptionView = null;
    target.mSwitch = null;
  }
}
