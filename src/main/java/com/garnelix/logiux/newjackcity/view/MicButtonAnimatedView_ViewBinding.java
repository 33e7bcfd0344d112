/*
 * Binds the two ring views of MicButtonAnimatedView by id from a source view and clears them again
 * on unbind.
 */
package com.garnelix.logiux.newjackcity.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class MicButtonAnimatedView_ViewBinding implements Unbinder {
  private MicButtonAnimatedView target;

  public MicButtonAnimatedView_ViewBinding(MicButtonAnimatedView target) {
    this(target, target);
  }

  public MicButtonAnimatedView_ViewBinding(MicButtonAnimatedView target, View source) {
    this.target = target;

    // findRequiredView fails when the id is absent; the quoted field name goes into that failure
    // message.
    target.mFirstRing = Utils.findRequiredView(source, R.id.firstRing, "field 'mFirstRing'");
    target.mSecondRing = Utils.findRequiredView(source, R.id.secondRing, "field 'mSecondRing'");
  }

  @Override
  public void unbind() {
    MicButtonAnimatedView target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFirstRing = null;
    target.mSecondRing = null;
  }
}
