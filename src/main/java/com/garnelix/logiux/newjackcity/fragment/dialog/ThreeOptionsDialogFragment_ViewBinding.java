/*
 * Wires a ThreeOptionsDialogFragment to its layout. The constructor stores the container, content,
 * title and message views and the three buttons in the fragment's fields. It sends each button's
 * clicks to onTopButtonPressed, onMiddleButtonPressed or onBottomButtonPressed. unbind clears the
 * fields and removes the three listeners. All seven ids are required lookups.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class ThreeOptionsDialogFragment_ViewBinding implements Unbinder {
  private ThreeOptionsDialogFragment target;

  /**
   * Untyped button views are kept beside the typed fields so unbind can take their click listeners
   * off.
   */
  private View viewTopButton;

  private View viewMiddleButton;

  private View viewBottomButton;

  public ThreeOptionsDialogFragment_ViewBinding(final ThreeOptionsDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", LinearLayout.class);
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    target.mMessageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessageView'", TextView.class);
    // One lookup serves both the Button field and the click handler; castView throws if the view
    // found there is not a Button.
    view = Utils.findRequiredView(source, R.id.top_button, "field 'mTopButton' and method 'onTopButtonPressed'");
    target.mTopButton = Utils.castView(view, R.id.top_button, "field 'mTopButton'", Button.class);
    viewTopButton = view;
    // DebouncingOnClickListener drops a click that follows another too closely, so a double tap
    // fires the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.middle_button, "field 'mMiddleButton' and method 'onMiddleButtonPressed'");
    target.mMiddleButton = Utils.castView(view, R.id.middle_button, "field 'mMiddleButton'", Button.class);
    viewMiddleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMiddleButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.bottom_button, "field 'mBottomButton' and method 'onBottomButtonPressed'");
    target.mBottomButton = Utils.castView(view, R.id.bottom_button, "field 'mBottomButton'", Button.class);
    viewBottomButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    ThreeOptionsDialogFragment target = this.target;
    // Target is cleared here, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContainer = null;
    target.mContent = null;
    target.mTitleView = null;
    target.mMessageView = null;
    target.mTopButton = null;
    target.mMiddleButton = null;
    target.mBottomButton = null;

    // No null checks are needed, because the constructor either set all three views or threw.
    viewTopButton.setOnClickListener(null);
    viewTopButton = null;
    viewMiddleButton.setOnClickListener(null);
    viewMiddleButton = null;
    viewBottomButton.setOnClickListener(null);
    viewBottomButton = null;
  }
}
