/*
 * Sets the input layout and EditText fields of a FormInputView from a source view, which is the
 * view itself in the one-argument constructor, and clears both on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.garnelix.logiux.newjackcity.R;

public class FormInputView_ViewBinding implements Unbinder {
  private FormInputView target;

  public FormInputView_ViewBinding(FormInputView target) {
    this(target, target);
  }

  public FormInputView_ViewBinding(FormInputView target, View source) {
    this.target = target;

    // Each lookup is required and typed, so a missing id or wrong view class fails here.
    target.mInputLayout = Utils.findRequiredViewAsType(source, R.id.inputLayout, "field 'mInputLayout'", TextInputLayout.class);
    target.mInput = Utils.findRequiredViewAsType(source, R.id.input, "field 'mInput'", EditText.class);
  }

  @Override
  public void unbind() {
    FormInputView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mInputLayout = null;
    target.mInput = null;
  }
}
