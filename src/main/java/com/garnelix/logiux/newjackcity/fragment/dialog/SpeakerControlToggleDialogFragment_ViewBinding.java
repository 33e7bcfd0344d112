/*
 * Connects a SpeakerControlToggleDialogFragment to its inflated layout and sends taps on its
 * close, on and off buttons to the fragment's matching handler methods. The constructor looks up
 * each required view in the source view and stores it in the fragment's fields. It also keeps the
 * three clickable views in its own fields, so that unbind can detach their listeners after the
 * fragment's fields are cleared. unbind works once; a second call throws.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SpeakerControlToggleDialogFragment_ViewBinding implements Unbinder {
  private SpeakerControlToggleDialogFragment target;

  /**
   * Kept apart from the fragment's field so unbind can still reach this view after that field is
   * nulled.
   */
  private View mCloseButtonView;

  private View mOnButtonView;

  private View mOffButtonView;

  public SpeakerControlToggleDialogFragment_ViewBinding(
      final SpeakerControlToggleDialogFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted description if the id is
    // absent from the layout or the view has another type.
    target.mSpeakerToggleModal = Utils.findRequiredViewAsType(source, R.id.speakerToggleModal, "field 'mSpeakerToggleModal'", RelativeLayout.class);
    // A view that carries both a field and a click handler is looked up once as a plain View and
    // cast in the next step. The listener is set on this same instance.
    View view = Utils.findRequiredView(source, R.id.speakerToggleModalCloseButton, "field 'mToggleModalCloseButton' and method 'onClosePressed'");
    target.mToggleModalCloseButton = Utils.castView(view, R.id.speakerToggleModalCloseButton, "field 'mToggleModalCloseButton'", ImageButton.class);
    mCloseButtonView = view;
    // ButterKnife's debouncing listener drops a click that follows too closely after one it has
    // just handled, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePressed();
      }
    });
    target.mModalTitle = Utils.findRequiredViewAsType(source, R.id.modalTitle, "field 'mModalTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.onButton, "field 'mOnButton' and method 'onOnButtonPressed'");
    target.mOnButton = Utils.castView(view, R.id.onButton, "field 'mOnButton'", Button.class);
    mOnButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOnButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.offButton, "field 'mOffButton' and method 'onOffButtonPressed'");
    target.mOffButton = Utils.castView(view, R.id.offButton, "field 'mOffButton'", Button.class);
    mOffButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOffButtonPressed();
      }
    });
  }

  @Override
  public void unbind() {
    SpeakerControlToggleDialogFragment target = this.target;
    // A second unbind finds target already null and throws rather than failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields lets the destroyed view hierarchy be collected even while the
    // fragment object itself lives on.
    target.mSpeakerToggleModal = null;
    target.mToggleModalCloseButton = null;
    target.mModalTitle = null;
    target.mOnButton = null;
    target.mOffButton = null;

    // The anonymous listeners capture target, so they are removed before the view references are
    // dropped.
    mCloseButtonView.setOnClickListener(null);
    mCloseButtonView = null;
    mOnButtonView.setOnClickListener(null);
    mOnButtonView = null;
    mOffButtonView.setOnClickListener(null);
    mOffButtonView = null;
  }
}
