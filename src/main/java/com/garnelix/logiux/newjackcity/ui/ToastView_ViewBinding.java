/*
 * Binds a ToastView's icon image and text label to its children by id and sets both fields back to
 * null on unbind.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class ToastView_ViewBinding implements Unbinder {
  private ToastView target;

  public ToastView_ViewBinding(ToastView target) {
    this(target, target);
  }

  public ToastView_ViewBinding(ToastView target, View source) {
    this.target = target;

    // Fails at construction when the icon id is missing or the view is not an ImageView.
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'mImageView'", ImageView.class);
    target.mTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'mTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ToastView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Unbind may run once only.
    this.target = null;

    target.mImageView = null;
    target.mTextView = null;
  }
}
