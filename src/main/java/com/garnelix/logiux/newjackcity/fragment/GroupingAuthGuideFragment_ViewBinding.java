/*
 * Extends the manual grouping guide's binding by wiring the close cross to onCloseButtonPressed,
 * relying on the parent constructor for the inherited views.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class GroupingAuthGuideFragment_ViewBinding extends ManualGroupingGuideFragment_ViewBinding {
  /**
   * A separate field from the parent's, so this class can detect its own double unbind.
   */
  private GroupingAuthGuideFragment target;

  private View closeCrossView;

  public GroupingAuthGuideFragment_ViewBinding(final GroupingAuthGuideFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The close cross is not stored in a fragment field; only its click is bound.
    view = Utils.findRequiredView(source, R.id.closeCross, "method 'onCloseButtonPressed'");
    closeCrossView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    closeCrossView.setOnClickListener(null);
    closeCrossView = null;

    // Called last, so the subclass listener is removed before the parent clears the shared
    // fragment fields and its own listeners.
    super.unbind();
  }
}
