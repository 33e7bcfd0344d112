/*
 * Wires the dialog's views and clicks. The constructor finds the title, the message and both
 * buttons in the inflated view, stores them in the fragment's fields, and routes button clicks to
 * the fragment's handlers. unbind undoes all of this and may be called only once. ButterKnife.bind
 * in CenturionErrorModalDialogFragment.onCreateView uses this class to fill the @BindView fields.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class CenturionErrorModalDialogFragment_ViewBinding implements Unbinder {
  private CenturionErrorModalDialogFragment target;

  /**
   * The button views are kept here so unbind can still remove their click listeners after the
   * fragment's fields are cleared.
   */
  private View mYesButtonView;
  private View mNoButtonView;

  @UiThread
  public CenturionErrorModalDialogFragment_ViewBinding(
      final CenturionErrorModalDialogFragment target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing from the layout,
    // rather than leaving the field null.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.yes_button, "field 'mYesButton' and method 'onPositiveButtonPressed'");
    target.mYesButton = Utils.castView(view, R.id.yes_button, "field 'mYesButton'", Button.class);
    mYesButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread's queue runs again,
    // so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPositiveButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.no_button, "field 'mNoButton' and method 'onNegativeButtonPressed'");
    target.mNoButton = Utils.castView(view, R.id.no_button, "field 'mNoButton'", Button.class);
    mNoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNegativeButtonPressed();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CenturionErrorModalDialogFragment target = this.target;
    // A second unbind throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mMessageView = null;
    target.mYesButton = null;
    target.mNoButton = null;

    mYesButtonView.setOnClickListener(null);
    mYesButtonView = null;
    mNoButtonView.setOnClickListener(null);
    mNoButtonView = null;
  }
}
