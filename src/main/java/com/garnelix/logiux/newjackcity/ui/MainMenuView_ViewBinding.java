/*
 * Connects a MainMenuView to the child views in its layout. The constructor looks up each required
 * child by resource id, stores it in a field of the target, and attaches a click listener that
 * forwards to one of the target's handler methods. unbind reverses all of this. The view fields
 * here keep each clicked child only so that its listener can be detached later. An instance can be
 * unbound once; a second call throws.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class MainMenuView_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks this binding as already cleared.
   */
  private MainMenuView target;

  /**
   * Each of the six view fields holds one clickable child, kept only so unbind can remove its
   * listener and drop the reference.
   */
  private View view7f0a012f;

  private View view7f0a0245;

  private View view7f0a0269;

  private View view7f0a01c3;

  private View view7f0a00be;

  private View view7f0a00a0;

  public MainMenuView_ViewBinding(MainMenuView target) {
    // Passing the target as its own source means every lookup searches the MainMenuView's own
    // hierarchy.
    this(target, target);
  }

  public MainMenuView_ViewBinding(final MainMenuView target, View source) {
    this.target = target;

    View view;
    // The description string is what the lookup reports if the id is absent from the hierarchy or
    // the view has the wrong type, so a layout change fails here rather than later.
    target.mSpeakerItemsContainer = Utils.findRequiredViewAsType(source, R.id.speakerItemsContainer, "field 'mSpeakerItemsContainer'", LinearLayout.class);
    // Each clickable child follows the same sequence: find it once, cast it into the target's
    // field, remember it for unbind, then attach the click handler to that same view.
    view = Utils.findRequiredView(source, R.id.addSpeaker, "field 'mAddSpeakerItem' and method 'onAddSpeakerSelected'");
    target.mAddSpeakerItem = Utils.castView(view, R.id.addSpeaker, "field 'mAddSpeakerItem'", DrawerMenuItemView.class);
    view7f0a012f = view;
    // The debouncing listener suppresses clicks that arrive in quick succession, so one tap does
    // not run the handler more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddSpeakerSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.help, "field 'mHelpItem' and method 'onSupportSelected'");
    target.mHelpItem = Utils.castView(view, R.id.help, "field 'mHelpItem'", DrawerMenuItemView.class);
    view7f0a0245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSupportSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.spotify, "field 'mSpotifyItem' and method 'onSpotifySelected'");
    target.mSpotifyItem = Utils.castView(view, R.id.spotify, "field 'mSpotifyItem'", DrawerMenuItemView.class);
    view7f0a0269 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpotifySelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.devOptions, "field 'mDevOptionsItem' and method 'onDevOptionsSelected'");
    target.mDevOptionsItem = Utils.castView(view, R.id.devOptions, "field 'mDevOptionsItem'", DrawerMenuItemView.class);
    view7f0a01c3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDevOptionsSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.amuPromo, "field 'mAmuPromoItem' and method 'onAmuPromoPressed'");
    // The cast fails unless the amuPromo view in the layout really is a DrawerAMUPromoView; the
    // same holds for the Deezer view and its type below.
    target.mAmuPromoItem = Utils.castView(view, R.id.amuPromo, "field 'mAmuPromoItem'", DrawerAMUPromoView.class);
    view7f0a00be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAmuPromoPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.deezerPromo, "field 'mDeezerPromoItem' and method 'onDeezerPromoPressed'");
    target.mDeezerPromoItem = Utils.castView(view, R.id.deezerPromo, "field 'mDeezerPromoItem'", DrawerDeezerPromoView.class);
    view7f0a00a0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeezerPromoPressed();
      }
    });
  }

  @Override
  public void unbind() {
    MainMenuView target = this.target;
    // Guards against a second unbind, which would otherwise dereference view fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the target's fields lets it drop its references to the views.
    target.mSpeakerItemsContainer = null;
    target.mAddSpeakerItem = null;
    target.mHelpItem = null;
    target.mSpotifyItem = null;
    target.mDevOptionsItem = null;
    target.mAmuPromoItem = null;
    target.mDeezerPromoItem = null;

    // The anonymous listeners capture the target, so removing them stops the views from keeping
    // the MainMenuView reachable.
    view7f0a012f.setOnClickListener(null);
    view7f0a012f = null;
    view7f0a0245.setOnClickListener(null);
    view7f0a0245 = null;
    view7f0a0269.setOnClickListener(null);
    view7f0a0269 = null;
    view7f0a01c3.setOnClickListener(null);
    view7f0a01c3 = null;
    view7f0a00be.setOnClickListener(null);
    view7f0a00be = null;
    view7f0a00a0.setOnClickListener(null);
    view7f0a00a0 = null;
  }
}
