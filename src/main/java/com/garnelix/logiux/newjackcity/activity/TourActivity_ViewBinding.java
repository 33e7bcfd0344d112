/*
 * Butter Knife binding for TourActivity: it stores the pager, close button and page indicator in
 * the activity's fields and sends close-button clicks to onClosePressed, and unbind undoes both.
 * The button view is kept in a field of its own so its listener can still be removed after the
 * activity's fields are cleared.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TourActivity_ViewBinding implements Unbinder {
  private TourActivity target;

  private View viewCloseButton;

  public TourActivity_ViewBinding(TourActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TourActivity_ViewBinding(final TourActivity target, View source) {
    this.target = target;

    View view;
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mViewPager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.closeButton, "field 'mCloseButton' and method 'onClosePressed'");
    target.mCloseButton = Utils.castView(view, R.id.closeButton, "field 'mCloseButton'", ImageButton.class);
    viewCloseButton = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls onClosePressed once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePressed();
      }
    });
    target.mPageIndicator = Utils.findRequiredViewAsType(source, R.id.pageIndicator, "field 'mPageIndicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    TourActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mCloseButton = null;
    target.mPageIndicator = null;

    // Removing the listener drops the anonymous class's hold on the activity, which would
    // otherwise stay reachable through the view.
    viewCloseButton.setOnClickListener(null);
    viewCloseButton = null;
  }
}
