/*
 * Connects the view fields of SpeakerControlsFragment to views in its inflated layout, and wires
 * four floating buttons (microphone, status, equalizer, grouping) to the matching fragment methods
 * through debouncing click listeners. The constructor does every lookup at once, so the layout
 * must contain every listed id with a compatible type. unbind reverses this: it nulls the
 * fragment's fields and detaches the four listeners, and it may run only once.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.VolumeSeekBar;
import com.garnelix.logiux.newjackcity.view.MicButtonAnimatedView;

/**
 * Construction binds the views and unbind releases them; the fragment's view fields are usable
 * only between these two calls.
 */
public class SpeakerControlsFragment_ViewBinding implements Unbinder {
  private SpeakerControlsFragment target;

  /**
   * These four fields hold the same button views that are stored on the fragment. They are kept
   * here so unbind can still remove the click listeners after it has nulled the fragment's fields.
   */
  private View microphoneButtonView;

  private View statusButtonView;

  private View equalizerButtonView;

  private View groupingButtonView;

  /**
   * Every lookup is a required one: a missing id, or a view that cannot be cast to the field type,
   * throws IllegalStateException with the quoted field name in the message.
   */
  public SpeakerControlsFragment_ViewBinding(final SpeakerControlsFragment target,
      View source) {
    this.target = target;

    View view;
    target.mSpeakerImage = Utils.findRequiredViewAsType(source, R.id.speakerImage, "field 'mSpeakerImage'", ImageView.class);
    // Fields declared as plain View need no cast, so findRequiredView is used instead of
    // findRequiredViewAsType.
    target.mSpeakerDisabledView = Utils.findRequiredView(source, R.id.speakerDisabledView, "field 'mSpeakerDisabledView'");
    target.mSpeakerDisconnectedView = Utils.findRequiredView(source, R.id.speakerDisconnectedView, "field 'mSpeakerDisconnectedView'");
    target.mGetHelpLink = Utils.findRequiredViewAsType(source, R.id.getHelpLink, "field 'mGetHelpLink'", TextView.class);
    target.mSpeakerNameText = Utils.findRequiredViewAsType(source, R.id.speakerNameText, "field 'mSpeakerNameText'", TextView.class);
    target.mNavigationBar = Utils.findRequiredViewAsType(source, R.id.navigationBar, "field 'mNavigationBar'", LinearLayout.class);
    // The button is looked up once as a plain View and then cast, so the fragment field and the
    // click listener refer to the same instance. The error text names both the field and the
    // handler method.
    view = Utils.findRequiredView(source, R.id.microphoneButton, "field 'mMicrophoneButton' and method 'onMicButtonPressed'");
    target.mMicrophoneButton = Utils.castView(view, R.id.microphoneButton, "field 'mMicrophoneButton'", FloatingActionButton.class);
    microphoneButtonView = view;
    // DebouncingOnClickListener ignores further debounced clicks until the main thread has handled
    // the first one, so a quick double tap calls onMicButtonPressed only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMicButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.statusButton, "field 'mStatusButton' and method 'onStatusButtonPressed'");
    target.mStatusButton = Utils.castView(view, R.id.statusButton, "field 'mStatusButton'", FloatingActionButton.class);
    statusButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStatusButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.equalizerButton, "field 'mEqualizerButton' and method 'onEqualizerButtonPressed'");
    target.mEqualizerButton = Utils.castView(view, R.id.equalizerButton, "field 'mEqualizerButton'", FloatingActionButton.class);
    equalizerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEqualizerButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.groupingButton, "field 'mGroupingButton' and method 'onGroupingButtonPressed'");
    target.mGroupingButton = Utils.castView(view, R.id.groupingButton, "field 'mGroupingButton'", FloatingActionButton.class);
    groupingButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGroupingButtonPressed();
      }
    });
    // The remaining lookups bind plain fields only, with no click handlers attached.
    target.mGroupingLayout = Utils.findRequiredView(source, R.id.groupingLayout, "field 'mGroupingLayout'");
    target.mEqualizerButtonView = Utils.findRequiredView(source, R.id.equalizerButtonView, "field 'mEqualizerButtonView'");
    target.mTriangleView = Utils.findRequiredView(source, R.id.triangleView, "field 'mTriangleView'");
    target.mMicTipLayout = Utils.findRequiredView(source, R.id.micTipLayout, "field 'mMicTipLayout'");
    target.mVolumeView = Utils.findRequiredViewAsType(source, R.id.volumeView, "field 'mVolumeView'", VolumeSeekBar.class);
    target.mMicButtonAnimatedView = Utils.findRequiredViewAsType(source, R.id.micButtonAnimatedView, "field 'mMicButtonAnimatedView'", MicButtonAnimatedView.class);
    target.mEstablishConnectionLayout = Utils.findRequiredViewAsType(source, R.id.establishingConnectionLayout, "field 'mEstablishConnectionLayout'", RelativeLayout.class);
    target.touchInterceptLayout = Utils.findRequiredView(source, R.id.touchInterceptLayout, "field 'touchInterceptLayout'");
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field is nulled before the fields are cleared. A
    // second unbind therefore hits the null check and throws, instead of clearing things twice.
    SpeakerControlsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpeakerImage = null;
    target.mSpeakerDisabledView = null;
    target.mSpeakerDisconnectedView = null;
    target.mGetHelpLink = null;
    target.mSpeakerNameText = null;
    target.mNavigationBar = null;
    target.mMicrophoneButton = null;
    target.mStatusButton = null;
    target.mEqualizerButton = null;
    target.mGroupingButton = null;
    target.mGroupingLayout = null;
    target.mEqualizerButtonView = null;
    target.mTriangleView = null;
    target.mMicTipLayout = null;
    target.mVolumeView = null;
    target.mMicButtonAnimatedView = null;
    target.mEstablishConnectionLayout = null;
    target.touchInterceptLayout = null;

    // Each anonymous listener holds the final target from the constructor. Removing the listeners
    // stops a view that outlives the fragment from still calling into it.
    microphoneButtonView.setOnClickListener(null);
    microphoneButtonView = null;
    statusButtonView.setOnClickListener(null);
    statusButtonView = null;
    equalizerButtonView.setOnClickListener(null);
    equalizerButtonView = null;
    groupingButtonView.setOnClickListener(null);
    groupingButtonView = null;
  }
}
