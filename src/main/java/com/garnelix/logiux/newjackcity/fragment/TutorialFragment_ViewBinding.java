/*
 * Wires TutorialFragment to its inflated layout. The constructor looks up each required view in
 * the source view, casts it into the fragment's fields, and attaches debounced click listeners
 * that call onDonePressed, onFinishButtonPressed and onNextPressed. unbind then nulls those fields
 * and removes the listeners.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TutorialFragment_ViewBinding implements Unbinder {
  private TutorialFragment target;

  /**
   * The clicked views are kept so unbind can detach their listeners.
   */
  private View view7f0a00b3;

  private View view7f0a00ce;

  private View view7f0a01f5;

  public TutorialFragment_ViewBinding(final TutorialFragment target, View source) {
    this.target = target;

    View view;
    target.mTutorialLayout = Utils.findRequiredViewAsType(source, R.id.tutorialLayout, "field 'mTutorialLayout'", RelativeLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    // The done button is both a field and a click target, so it is looked up once and then cast,
    // rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.doneButton, "field 'mDoneButton' and method 'onDonePressed'");
    target.mDoneButton = Utils.castView(view, R.id.doneButton, "field 'mDoneButton'", Button.class);
    view7f0a00ce = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDonePressed();
      }
    });
    target.mActionButtonsLayout = Utils.findRequiredViewAsType(source, R.id.actionButtonsLayout, "field 'mActionButtonsLayout'", LinearLayout.class);
    target.mSpeakerImage = Utils.findRequiredViewAsType(source, R.id.speakerImage, "field 'mSpeakerImage'", ImageView.class);
    target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pagerIndicator, "field 'mPagerIndicator'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.finishButton, "method 'onFinishButtonPressed'");
    view7f0a00b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFinishButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'onNextPressed'");
    view7f0a01f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextPressed();
      }
    });
  }

  @Override
  public void unbind() {
    TutorialFragment target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTutorialLayout = null;
    target.mViewPager = null;
    target.mDoneButton = null;
    target.mActionButtonsLayout = null;
    target.mSpeakerImage = null;
    target.mPagerIndicator = null;

    // Removing the listeners drops their references to the fragment, so the views no longer reach
    // it after unbinding.
    view7f0a00ce.setOnClickListener(null);
    view7f0a00ce = null;
    view7f0a00b3.setOnClickListener(null);
    view7f0a00b3 = null;
    view7f0a01f5.setOnClickListener(null);
    view7f0a01f5 = null;
  }
}
