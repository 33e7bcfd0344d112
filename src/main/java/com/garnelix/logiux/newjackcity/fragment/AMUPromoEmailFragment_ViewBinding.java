/*
 * Connects three views of the inflated layout to fields of the target fragment: a toolbar, a skip
 * text view and a back image button. The parent binding runs first and binds its own fields.
 * Unbind reverses this, clearing these three fields before handing over to the parent's unbind.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class AMUPromoEmailFragment_ViewBinding extends OnboardingEmailFragment_ViewBinding {
  private AMUPromoEmailFragment target;

  public AMUPromoEmailFragment_ViewBinding(AMUPromoEmailFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mSkipButton = Utils.findRequiredViewAsType(source, R.id.toolbar_skip, "field 'mSkipButton'", TextView.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
  }

  @Override
  public void unbind() {
    AMUPromoEmailFragment target = this.target;
    // Nulling target before anything else makes a second unbind fail fast instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSkipButton = null;
    target.mBackButton = null;

    super.unbind();
  }
}
