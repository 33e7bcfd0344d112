/*
 * Connects OptionsModalDialogFragment's five fields to views under the source view and sends
 * clicks on the two buttons to onBottomButtonPressed and onTopButtonPressed. The two clickable
 * views are also kept here so unbind can remove their listeners. unbind works once, and a repeat
 * call throws IllegalStateException.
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

public class OptionsModalDialogFragment_ViewBinding implements Unbinder {
  private OptionsModalDialogFragment target;

  /**
   * This field and the next hold the bottom and top buttons so unbind can clear their click
   * listeners.
   */
  private View view7f09007d;

  private View view7f090258;

  public OptionsModalDialogFragment_ViewBinding(final OptionsModalDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // Required lookups throw when the layout lacks an id or the view has another type. The
    // fragment can therefore use these fields without null checks after binding.
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bottom_button, "field 'mBottomButton' and method 'onBottomButtonPressed'");
    target.mBottomButton = Utils.castView(view, R.id.bottom_button, "field 'mBottomButton'", Button.class);
    view7f09007d = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so a double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBottomButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.top_button, "field 'mTopButton' and method 'onTopButtonPressed'");
    target.mTopButton = Utils.castView(view, R.id.top_button, "field 'mTopButton'", Button.class);
    view7f090258 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopButtonPressed();
      }
    });
    target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", RelativeLayout.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    OptionsModalDialogFragment target = this.target;
    // The target is nulled first, so this check turns a second call into an exception rather than
    // a null dereference on the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mBottomButton = null;
    target.mTopButton = null;
    target.mContainer = null;
    target.mContent = null;

    // Removing each listener breaks the link from the button back to the fragment that the
    // anonymous listener captured.
    view7f09007d.setOnClickListener(null);
    view7f09007d = null;
    view7f090258.setOnClickListener(null);
    view7f090258 = null;
  }
}
