/*
 * Butter Knife binding for MainActivity: the constructors look up the toolbar, its title, the
 * drawer layout, the drawer menu view and the activity layout and store them in the activity's
 * fields, and unbind clears them again. Each lookup is required, so a layout without one of these
 * ids, or with a view of another type under it, makes construction throw.
 */
package com.garnelix.logiux.newjackcity.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.MainMenuView;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target) {
    // With no source view given, the lookups search the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mActivityLayout = Utils.findRequiredViewAsType(source, R.id.activityLayout, "field 'mActivityLayout'", LinearLayout.class);
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
    target.mMainMenuView = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'mMainMenuView'", MainMenuView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of passing silently; target is nulled first so this binding
    // keeps no reference to the activity afterwards.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mActivityLayout = null;
    target.mDrawerLayout = null;
    target.mToolbarTitle = null;
    target.mMainMenuView = null;
  }
}
