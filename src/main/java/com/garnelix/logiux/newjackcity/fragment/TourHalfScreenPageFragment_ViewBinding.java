/*
 * Binds the image, title, description and description-container views of
 * TourHalfScreenPageFragment from its inflated layout, and unbind sets them back to null. There
 * are no click listeners, so unbind only clears fields, and calling it a second time throws.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class TourHalfScreenPageFragment_ViewBinding implements Unbinder {
  private TourHalfScreenPageFragment target;

  @UiThread
  public TourHalfScreenPageFragment_ViewBinding(final TourHalfScreenPageFragment target,
      View source) {
    this.target = target;

    // Each lookup fails with the field description if the id is missing or the view has another
    // type.
    target.mTourImage = Utils.findRequiredViewAsType(source, R.id.tourImage, "field 'mTourImage'", ImageView.class);
    target.mTourTitle = Utils.findRequiredViewAsType(source, R.id.tourTitle, "field 'mTourTitle'", TextView.class);
    target.mTourDescription = Utils.findRequiredViewAsType(source, R.id.tourDescription, "field 'mTourDescription'", TextView.class);
    target.mDescriptionView = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescriptionView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TourHalfScreenPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTourImage = null;
    target.mTourTitle = null;
    target.mTourDescription = null;
    target.mDescriptionView = null;
  }
}
