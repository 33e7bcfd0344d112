/*
 * Links NameSpeakerFragment's three view fields to the views in its layout and sends clicks on the
 * generate and continue buttons to the fragment's handlers. The constructor keeps each clickable
 * view in its own field so unbind can later detach its listener. unbind then clears every field
 * and listener it set. unbind can run only once, because a second call finds target null and
 * throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.garnelix.logiux.newjackcity.R;

public class NameSpeakerFragment_ViewBinding implements Unbinder {
  /**
   * A null target marks the bindings as already released.
   */
  private NameSpeakerFragment target;

  /**
   * Kept only so unbind can remove the generate button's click listener.
   */
  private View view7f090113;

  /**
   * Kept only so unbind can remove the continue button's click listener.
   */
  private View view7f0900ab;

  public NameSpeakerFragment_ViewBinding(final NameSpeakerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing from the inflated layout, so every id bound
    // here must exist in fragment_name_speaker.
    target.mSpeakerTitleField = Utils.findRequiredViewAsType(source, R.id.speakerTitleField, "field 'mSpeakerTitleField'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.generateNameButton, "field 'mGenerateNameButton' and method 'onGenerateButtonPressed'");
    target.mGenerateNameButton = Utils.castView(view, R.id.generateNameButton, "field 'mGenerateNameButton'", Button.class);
    view7f090113 = view;
    // DebouncingOnClickListener ignores repeat clicks that come in quick succession, so a fast
    // double tap runs onGenerateButtonPressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGenerateButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.continueButton, "field 'mContinueButton' and method 'onContinueButtonPressed'");
    target.mContinueButton = Utils.castView(view, R.id.continueButton, "field 'mContinueButton'", Button.class);
    view7f0900ab = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is copied to a local first so its fields can still be cleared after this.target
    // is set to null.
    NameSpeakerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpeakerTitleField = null;
    target.mGenerateNameButton = null;
    target.mContinueButton = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    view7f090113.setOnClickListener(null);
    view7f090113 = null;
    view7f0900ab.setOnClickListener(null);
    view7f0900ab = null;
  }
}
