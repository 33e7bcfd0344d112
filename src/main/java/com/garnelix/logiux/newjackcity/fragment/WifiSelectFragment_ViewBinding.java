/*
 * Wires a WifiSelectFragment to its view. The constructor puts four required views into the
 * fragment's fields and, when the layout has a toolbar_help view, sends its clicks to
 * onHelpButtonPressed. unbind later releases all of them.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class WifiSelectFragment_ViewBinding implements Unbinder {
  private WifiSelectFragment target;

  /**
   * Kept only so unbind can remove the click listener; it stays null when the layout has no
   * toolbar_help view.
   */
  private View viewToolbarHelp;

  public WifiSelectFragment_ViewBinding(final WifiSelectFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if the id is missing from the layout.
    target.mIndicatorText = Utils.findRequiredView(source, R.id.indicatorText, "field 'mIndicatorText'");
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressBar'", ProgressBar.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'mRefreshLayout'", SwipeRefreshLayout.class);
    target.mWifiListView = Utils.findRequiredViewAsType(source, R.id.wifiListView, "field 'mWifiListView'", RecyclerView.class);
    view = source.findViewById(R.id.toolbar_help);
    if (view != null) {
      viewToolbarHelp = view;
      // DebouncingOnClickListener ignores a click that arrives right after another one.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onHelpButtonPressed();
        }
      });
    }
  }

  @Override
  public void unbind() {
    WifiSelectFragment target = this.target;
    // A second unbind throws, since the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIndicatorText = null;
    target.mProgressBar = null;
    target.mRefreshLayout = null;
    target.mWifiListView = null;

    if (viewToolbarHelp != null) {
      viewToolbarHelp.setOnClickListener(null);
      viewToolbarHelp = null;
    }
  }
}
