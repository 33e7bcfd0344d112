/*
 * Connects `AllSpeakerModelsHelpFragment`'s annotated view fields and click handlers to the
 * inflated layout, and releases them again. The constructor looks up each id in `source`, casts
 * the view to the field's type, and stores it on the fragment. For the seven clickable views it
 * also keeps a reference and attaches a listener that calls the matching fragment method. `unbind`
 * undoes all of this and may run only once per binding.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class AllSpeakerModelsHelpFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound. `unbind` clears it and uses the null as its "already unbound" check.
   */
  private AllSpeakerModelsHelpFragment target;

  /**
   * These seven references exist only so `unbind` can remove the listeners. `mToolbar` and
   * `mHelpButton` get no listener and are not remembered here.
   */
  private View toolbarBackView;

  private View blastHelpView;

  private View megablastHelpView;

  private View boomBoom2HelpView;

  private View megaboomHelpView;

  private View wonderboomHelpView;

  private View rollHelpView;

  public AllSpeakerModelsHelpFragment_ViewBinding(final AllSpeakerModelsHelpFragment target,
      View source) {
    this.target = target;

    View view;
    // `findRequiredView` throws `IllegalStateException`, naming the quoted field, when the id is
    // absent. The layout must therefore contain every id looked up below.
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mHelpButton = Utils.findRequiredViewAsType(source, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
    // Each clickable view follows one pattern: find it once, cast it into the field, remember it,
    // then attach the listener. The description names both the field and the method, so an error
    // message points at either use.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onClickToolbarBackButton'");
    target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    toolbarBackView = view;
    // `DebouncingOnClickListener` drops a repeat click that arrives before the previous one has
    // been dispatched, so a double tap does not run the handler twice at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToolbarBackButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.blastHelpButton, "field 'mBlastHelpButton' and method 'onClickedBlastHelpButton'");
    target.mBlastHelpButton = Utils.castView(view, R.id.blastHelpButton, "field 'mBlastHelpButton'", LinearLayout.class);
    blastHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedBlastHelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.megablastHelpButton, "field 'mMegablastHelpButton' and method 'onClickedMegablastHelpButton'");
    target.mMegablastHelpButton = Utils.castView(view, R.id.megablastHelpButton, "field 'mMegablastHelpButton'", LinearLayout.class);
    megablastHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMegablastHelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.boomboom2HelpButton, "field 'mBoomboom2HelpButton' and method 'onClickedBoomBoom2HelpButton'");
    target.mBoomboom2HelpButton = Utils.castView(view, R.id.boomboom2HelpButton, "field 'mBoomboom2HelpButton'", LinearLayout.class);
    boomBoom2HelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedBoomBoom2HelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.megaboomHelpButton, "field 'mMegaboomHelpButton' and method 'onClickedMegaboomHelpButton'");
    target.mMegaboomHelpButton = Utils.castView(view, R.id.megaboomHelpButton, "field 'mMegaboomHelpButton'", LinearLayout.class);
    megaboomHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedMegaboomHelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.wonderboomHelpButton, "field 'mWonderboomHelpButton' and method 'onClickedWonderboomHelpButton'");
    target.mWonderboomHelpButton = Utils.castView(view, R.id.wonderboomHelpButton, "field 'mWonderboomHelpButton'", LinearLayout.class);
    wonderboomHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedWonderboomHelpButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.rollHelpButton, "field 'mRollHelpButton' and method 'onClickedRollHelpButton'");
    target.mRollHelpButton = Utils.castView(view, R.id.rollHelpButton, "field 'mRollHelpButton'", LinearLayout.class);
    rollHelpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedRollHelpButton();
      }
    });
  }

  @Override
  public void unbind() {
    AllSpeakerModelsHelpFragment target = this.target;
    // A second `unbind` on the same binding throws here instead of failing later on a null field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so even a partly completed unbind marks the binding
    // as spent.
    this.target = null;

    target.mToolbar = null;
    target.mHelpButton = null;
    target.mBackButton = null;
    target.mBlastHelpButton = null;
    target.mMegablastHelpButton = null;
    target.mBoomboom2HelpButton = null;
    target.mMegaboomHelpButton = null;
    target.mWonderboomHelpButton = null;
    target.mRollHelpButton = null;

    // Removing each listener drops the anonymous class's reference to the fragment, so the views
    // no longer keep the fragment reachable.
    toolbarBackView.setOnClickListener(null);
    toolbarBackView = null;
    blastHelpView.setOnClickListener(null);
    blastHelpView = null;
    megablastHelpView.setOnClickListener(null);
    megablastHelpView = null;
    boomBoom2HelpView.setOnClickListener(null);
    boomBoom2HelpView = null;
    megaboomHelpView.setOnClickListener(null);
    megaboomHelpView = null;
    wonderboomHelpView.setOnClickListener(null);
    wonderboomHelpView = null;
    rollHelpView.setOnClickListener(null);
    rollHelpView = null;
  }
}
