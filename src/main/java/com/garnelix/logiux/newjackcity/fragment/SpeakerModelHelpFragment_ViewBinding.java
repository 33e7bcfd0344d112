/*
 * Connects the view fields of SpeakerModelHelpFragment to views in its layout. The back button and
 * action button are wired to onClickToolbarBackButton and onClickedActionButton through debouncing
 * listeners. unbind nulls every field, detaches both listeners, and throws if it is called a
 * second time.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SpeakerModelHelpFragment_ViewBinding implements Unbinder {
  private SpeakerModelHelpFragment target;

  /**
   * Kept alongside the fragment's mBackButton so unbind can remove the listener after the fragment
   * field is nulled; actionButtonView below serves the same role.
   */
  private View backButtonView;

  private View actionButtonView;

  /**
   * Each lookup is required: a missing id, or a view of an incompatible type, throws
   * IllegalStateException naming the field.
   */
  public SpeakerModelHelpFragment_ViewBinding(final SpeakerModelHelpFragment target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mHelpButton = Utils.findRequiredViewAsType(source, R.id.toolbar_help, "field 'mHelpButton'", TextView.class);
    // Looked up once as a View and then cast to ImageButton, so the field and the listener share
    // one instance. The message names both the field and the method.
    view = Utils.findRequiredView(source, R.id.toolbar_back, "field 'mBackButton' and method 'onClickToolbarBackButton'");
    target.mBackButton = Utils.castView(view, R.id.toolbar_back, "field 'mBackButton'", ImageButton.class);
    backButtonView = view;
    // The debouncing listener ignores repeat debounced clicks until the main thread has processed
    // the first, so one fast double tap closes the screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToolbarBackButton();
      }
    });
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'mTitle'", TextView.class);
    target.mDescription = Utils.findRequiredViewAsType(source, R.id.descriptionView, "field 'mDescription'", TextView.class);
    target.mSpeakerImageLarge = Utils.findRequiredViewAsType(source, R.id.speakerImageLarge, "field 'mSpeakerImageLarge'", ImageView.class);
    target.mSpeakerImageSmall = Utils.findRequiredViewAsType(source, R.id.speakerImageSmall, "field 'mSpeakerImageSmall'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.actionButton, "field 'mActionButton' and method 'onClickedActionButton'");
    target.mActionButton = Utils.castView(view, R.id.actionButton, "field 'mActionButton'", Button.class);
    actionButtonView = view;
    // Same pattern for the action button; the fragment's own try/catch handles a link that cannot
    // be opened.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickedActionButton();
      }
    });
    target.mHelpWebView = Utils.findRequiredViewAsType(source, R.id.helpWebView, "field 'mHelpWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    // target is nulled before the fields are cleared, so a repeated unbind throws
    // IllegalStateException instead of running again.
    SpeakerModelHelpFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHelpButton = null;
    target.mBackButton = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mSpeakerImageLarge = null;
    target.mSpeakerImageSmall = null;
    target.mActionButton = null;
    target.mHelpWebView = null;

    // Detaching matters because the anonymous listeners captured the final target, and they would
    // otherwise keep calling into it from a surviving view.
    backButtonView.setOnClickListener(null);
    backButtonView = null;
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
