/*
 * Connects an EqualizerDialogFragment to its inflated layout. The constructor finds ten views
 * under the source view and stores them in the fragment's fields. It routes clicks on three
 * buttons and touches on five seek bars to the fragment's handlers. Each view that gets a listener
 * is also kept in a field here, so unbind can detach that listener later. unbind clears everything
 * once, and a second call throws IllegalStateException.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.EqualizerSeekBar;

public class EqualizerDialogFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private EqualizerDialogFragment target;

  /**
   * This field and the seven below hold each view that got a listener, in binding order: three
   * with click listeners, then five with touch listeners. unbind uses them to remove those
   * listeners.
   */
  private View view7f0900df;

  private View view7f090144;

  private View view7f0901b2;

  private View view7f090068;

  private View view7f09015f;

  private View view7f090162;

  private View view7f090165;

  private View view7f090264;

  public EqualizerDialogFragment_ViewBinding(final EqualizerDialogFragment target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener. The quoted text only appears in the
    // exception thrown when the id is missing from the layout or the view has another type.
    view = Utils.findRequiredView(source, R.id.equalizerModalCloseButton, "field 'mCloseButton' and method 'onCloseClicked'");
    target.mCloseButton = Utils.castView(view, R.id.equalizerModalCloseButton, "field 'mCloseButton'", ImageButton.class);
    view7f0900df = view;
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a fast double tap calls onCloseClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    // The title has no listener, so it needs no binder field and no cleanup beyond clearing the
    // fragment's field.
    target.mModalTitleText = Utils.findRequiredViewAsType(source, R.id.modalTitle, "field 'mModalTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.leftArrow, "field 'mLeftArrowButton' and method 'onLeftArrowClicked'");
    target.mLeftArrowButton = Utils.castView(view, R.id.leftArrow, "field 'mLeftArrowButton'", ImageButton.class);
    view7f090144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftArrowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.rightArrow, "field 'mRightArrowButton' and method 'onRightArrowClicked'");
    target.mRightArrowButton = Utils.castView(view, R.id.rightArrow, "field 'mRightArrowButton'", ImageButton.class);
    view7f0901b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightArrowClicked();
      }
    });
    target.mProfileTitleText = Utils.findRequiredViewAsType(source, R.id.equalizerProfileText, "field 'mProfileTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bassEQ, "field 'mBassEQBar' and method 'onEQBarTouched'");
    target.mBassEQBar = Utils.castView(view, R.id.bassEQ, "field 'mBassEQBar'", EqualizerSeekBar.class);
    view7f090068 = view;
    // The result of onEQBarTouched is returned as is. When it is true, the event is consumed here
    // and the bar's own touch handling does not run for it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // castParam checks that the touched view is an EqualizerSeekBar. It always is here,
        // because this listener sits on the view cast at the line above.
        return target.onEQBarTouched(Utils.castParam(p0, "onTouch", 0, "onEQBarTouched", 0, EqualizerSeekBar.class), p1);
      }
    });
    // All five bars share onEQBarTouched, and the handler tells them apart by its first argument.
    view = Utils.findRequiredView(source, R.id.midBassEQ, "field 'mMidBassEQBar' and method 'onEQBarTouched'");
    target.mMidBassEQBar = Utils.castView(view, R.id.midBassEQ, "field 'mMidBassEQBar'", EqualizerSeekBar.class);
    view7f09015f = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onEQBarTouched(Utils.castParam(p0, "onTouch", 0, "onEQBarTouched", 0, EqualizerSeekBar.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.midEQ, "field 'mMidEQBar' and method 'onEQBarTouched'");
    target.mMidEQBar = Utils.castView(view, R.id.midEQ, "field 'mMidEQBar'", EqualizerSeekBar.class);
    view7f090162 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onEQBarTouched(Utils.castParam(p0, "onTouch", 0, "onEQBarTouched", 0, EqualizerSeekBar.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.midTrebleEQ, "field 'mMidTrebleEQBar' and method 'onEQBarTouched'");
    target.mMidTrebleEQBar = Utils.castView(view, R.id.midTrebleEQ, "field 'mMidTrebleEQBar'", EqualizerSeekBar.class);
    view7f090165 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onEQBarTouched(Utils.castParam(p0, "onTouch", 0, "onEQBarTouched", 0, EqualizerSeekBar.class), p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.trebleEQ, "field 'mTrebleEQBar' and method 'onEQBarTouched'");
    target.mTrebleEQBar = Utils.castView(view, R.id.trebleEQ, "field 'mTrebleEQBar'", EqualizerSeekBar.class);
    view7f090264 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onEQBarTouched(Utils.castParam(p0, "onTouch", 0, "onEQBarTouched", 0, EqualizerSeekBar.class), p1);
      }
    });
  }

  @Override
  public void unbind() {
    EqualizerDialogFragment target = this.target;
    // Guards against a second unbind, which would otherwise reach the listener clears below after
    // the fields were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so even a failure further down leaves this binder marked as
    // used.
    this.target = null;

    // Dropping the fragment's references lets the views be released once the layout is gone.
    target.mCloseButton = null;
    target.mModalTitleText = null;
    target.mLeftArrowButton = null;
    target.mRightArrowButton = null;
    target.mProfileTitleText = null;
    target.mBassEQBar = null;
    target.mMidBassEQBar = null;
    target.mMidEQBar = null;
    target.mMidTrebleEQBar = null;
    target.mTrebleEQBar = null;

    // Each anonymous listener captures the fragment, so removing it breaks the path from the view
    // back to the fragment.
    view7f0900df.setOnClickListener(null);
    view7f0900df = null;
    view7f090144.setOnClickListener(null);
    view7f090144 = null;
    view7f0901b2.setOnClickListener(null);
    view7f0901b2 = null;
    view7f090068.setOnTouchListener(null);
    view7f090068 = null;
    view7f09015f.setOnTouchListener(null);
    view7f09015f = null;
    view7f090162.setOnTouchListener(null);
    view7f090162 = null;
    view7f090165.setOnTouchListener(null);
    view7f090165 = null;
    view7f090264.setOnTouchListener(null);
    view7f090264 = null;
  }
}
