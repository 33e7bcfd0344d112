/*
 * Binds SpeakerSettingsAutoUpdateFirmwareFragment's auto-update toggle and version text to their
 * layout views. Construction throws IllegalStateException if either id is missing or of an
 * incompatible type. unbind nulls both fields and throws if it is called again after the target
 * has been cleared.
 */
package com.garnelix.logiux.newjackcity.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.ui.FormToggleView;

public class SpeakerSettingsAutoUpdateFirmwareFragment_ViewBinding implements Unbinder {
  private SpeakerSettingsAutoUpdateFirmwareFragment target;

  public SpeakerSettingsAutoUpdateFirmwareFragment_ViewBinding(
      SpeakerSettingsAutoUpdateFirmwareFragment target, View source) {
    this.target = target;

    target.mAutoUpdateToggle = Utils.findRequiredViewAsType(source, R.id.autoUpdateToggle, "field 'mAutoUpdateToggle'", FormToggleView.class);
    target.mCurrentVersionText = Utils.findRequiredViewAsType(source, R.id.currentVersionText, "field 'mCurrentVersionText'", TextView.class);
  }

  @Override
  public void unbind() {
    SpeakerSettingsAutoUpdateFirmwareFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAutoUpdateToggle = null;
    target.mCurrentVersionText = null;
  }
}
