/*
 * Binds the five views of TourFullScreenPageFragment from its inflated layout and sends clicks on
 * the learn-more text to onLearnMoreClicked. unbind clears those fields and the listener, and a
 * second call to it throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TourFullScreenPageFragment_ViewBinding implements Unbinder {
  private TourFullScreenPageFragment target;

  private View learnMoreView;

  @UiThread
  public TourFullScreenPageFragment_ViewBinding(final TourFullScreenPageFragment target,
      View source) {
    this.target = target;

    View view;
    // The learn-more view is both a field and a click target, so it is looked up once and the
    // description names both.
    view = Utils.findRequiredView(source, R.id.learnMore, "field 'mLearnMore' and method 'onLearnMoreClicked'");
    target.mLearnMore = Utils.castView(view, R.id.learnMore, "field 'mLearnMore'", TextView.class);
    // Stored so that unbind can later remove the click listener.
    learnMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(final View clickedView) {
        target.onLearnMoreClicked();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.fullPageTourTitle, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.fullPageTourDescription, "field 'mDescription'", TextView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.fullPageTourImage, "field 'mImageView'", ImageView.class);
    // mBackground is a plain View, so no typed lookup is needed.
    target.mBackground = Utils.findRequiredView(source, R.id.fullPageBackground, "field 'mBackground'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TourFullScreenPageFragment target = this.target;
    // A second call to unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLearnMore = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mImageView = null;
    target.mBackground = null;

    // The anonymous listener captures target, so clearing it removes the view's reference to the
    // fragment.
    learnMoreView.setOnClickListener(null);
    learnMoreView = null;
  }
}
