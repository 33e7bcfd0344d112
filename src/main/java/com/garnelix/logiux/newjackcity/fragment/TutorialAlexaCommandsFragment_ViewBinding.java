/*
 * Binds the four text views of TutorialAlexaCommandsFragment from its inflated layout and clears
 * them again in unbind. There are no click bindings; the description link is handled by the
 * fragment through LinkMovementMethod. A second call to unbind throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TutorialAlexaCommandsFragment_ViewBinding implements Unbinder {
  private TutorialAlexaCommandsFragment target;

  @UiThread
  public TutorialAlexaCommandsFragment_ViewBinding(final TutorialAlexaCommandsFragment target,
      View source) {
    this.target = target;

    target.mSayText = Utils.findRequiredViewAsType(source, R.id.sayText, "field 'mSayText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.titleText, "field 'mTitleText'", TextView.class);
    target.mDescriptionText = Utils.findRequiredViewAsType(source, R.id.descriptionText, "field 'mDescriptionText'", TextView.class);
    target.mStartQuoteText = Utils.findRequiredViewAsType(source, R.id.startQuoteText, "field 'mStartQuoteText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TutorialAlexaCommandsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so any later unbind fails at the check above.
    this.target = null;

    target.mSayText = null;
    target.mTitleText = null;
    target.mDescriptionText = null;
    target.mStartQuoteText = null;
  }
}
