/*
 * Binds the finish button and the footer view from the inflated layout into
 * ThingsToAskAlexaFragment, and sends clicks on the button to onFinishButtonPressed. unbind
 * reverses this and may be called only once per binding.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class ThingsToAskAlexaFragment_ViewBinding implements Unbinder {
  private ThingsToAskAlexaFragment target;

  /**
   * Kept so unbind can remove the click listener, which holds a reference to the fragment.
   */
  private View finishButtonView;

  @UiThread
  public ThingsToAskAlexaFragment_ViewBinding(final ThingsToAskAlexaFragment target, View source) {
    this.target = target;

    View view;
    // The view is looked up once because it serves as both a field and a click target. If the id
    // is missing, the lookup fails with this description.
    view = Utils.findRequiredView(source, R.id.finishButton, "field 'mFinishButton' and method 'onFinishButtonPressed'");
    target.mFinishButton = Utils.castView(view, R.id.finishButton, "field 'mFinishButton'", Button.class);
    finishButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onFinishButtonPressed();
      }
    });
    target.mFooterView = Utils.findRequiredViewAsType(source, R.id.footer, "field 'mFooterView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThingsToAskAlexaFragment target = this.target;
    // A second call to unbind throws here instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFinishButton = null;
    target.mFooterView = null;

    finishButtonView.setOnClickListener(null);
    finishButtonView = null;
  }
}
