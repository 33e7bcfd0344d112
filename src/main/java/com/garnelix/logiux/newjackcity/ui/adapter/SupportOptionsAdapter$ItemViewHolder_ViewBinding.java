/*
 * Connects the item title view, by id, to SupportOptionsAdapter.ItemViewHolder when the holder
 * calls ButterKnife.bind, and clears it on unbind.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SupportOptionsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private SupportOptionsAdapter.ItemViewHolder target;

  @UiThread
  public SupportOptionsAdapter$ItemViewHolder_ViewBinding(SupportOptionsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing or is not a TextView.
    target.itemTitleView = Utils.findRequiredViewAsType(source, R.id.support_item_text, "field 'itemTitleView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportOptionsAdapter.ItemViewHolder target = this.target;
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitleView = null;
  }
}
