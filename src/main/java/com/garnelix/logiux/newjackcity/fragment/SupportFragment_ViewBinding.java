/*
 * Links the support fragment to its layout. The list is bound by id and type, and the version
 * label is bound both as a field and as a debounced click target that calls onAppVersionPressed.
 * unbind clears both fields and detaches the listener, and it throws if called a second time.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SupportFragment_ViewBinding implements Unbinder {
  private SupportFragment target;

  private View view2131296347;

  public SupportFragment_ViewBinding(final SupportFragment target, View source) {
    this.target = target;

    View view;
    target.mSupportOptionsView = Utils.findRequiredViewAsType(source, R.id.support_options_list, "field 'mSupportOptionsView'", RecyclerView.class);
    // A single lookup serves both the field and the click handler, and castView then checks that
    // the view is a TextView.
    view = Utils.findRequiredView(source, R.id.appVersion, "field 'mAppVersion' and method 'onAppVersionPressed'");
    target.mAppVersion = Utils.castView(view, R.id.appVersion, "field 'mAppVersion'", TextView.class);
    view2131296347 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAppVersionPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SupportFragment target = this.target;
    // A repeated unbind throws because target was set to null by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSupportOptionsView = null;
    target.mAppVersion = null;

    // Removing the listener drops its captured reference to the fragment.
    view2131296347.setOnClickListener(null);
    view2131296347 = null;
  }
}
