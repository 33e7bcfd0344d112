/*
 * Connects the three header views, by id, to the fields of SupportOptionsAdapter.HeaderViewHolder
 * and clears them on unbind. The holder's ButterKnife.bind call locates and constructs this class.
 */
package com.garnelix.logiux.newjackcity.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SupportOptionsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SupportOptionsAdapter.HeaderViewHolder target;

  @UiThread
  public SupportOptionsAdapter$HeaderViewHolder_ViewBinding(SupportOptionsAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type; the quoted field description names
    // the field in that error.
    target.supportSectionLayout = Utils.findRequiredViewAsType(source, R.id.support_section_layout, "field 'supportSectionLayout'", RelativeLayout.class);
    target.sectionTitleView = Utils.findRequiredViewAsType(source, R.id.support_section_text, "field 'sectionTitleView'", TextView.class);
    target.sectionChevron = Utils.findRequiredViewAsType(source, R.id.support_section_chevron, "field 'sectionChevron'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportOptionsAdapter.HeaderViewHolder target = this.target;
    // unbind works once; a second call finds target cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.supportSectionLayout = null;
    target.sectionTitleView = null;
    target.sectionChevron = null;
  }
}
