/*
 * Connects a SpeakerStatusDialogFragment to its inflated layout. The constructor fills the
 * fragment's close button, title and the title and description views of the battery, Wi-Fi,
 * Bluetooth and Alexa rows, plus the battery icon. A missing id or a view of the wrong type raises
 * an exception that names the field. Only the close button gets a click listener, which calls
 * onClosePressed. unbind nulls all eleven fields and detaches that listener. It works once; a
 * second call throws.
 */
package com.garnelix.logiux.newjackcity.fragment.dialog;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garnelix.logiux.newjackcity.R;

public class SpeakerStatusDialogFragment_ViewBinding implements Unbinder {
  private SpeakerStatusDialogFragment target;

  /**
   * Held separately so unbind can remove the close listener after the fragment's button field has
   * been nulled.
   */
  private View mCloseButtonView;

  public SpeakerStatusDialogFragment_ViewBinding(final SpeakerStatusDialogFragment target,
      View source) {
    this.target = target;

    // Looked up as a plain View because it serves both a field and a click handler. It is then
    // cast, and that same instance gets the listener.
    View view = Utils.findRequiredView(source, R.id.speakerStatusModalCloseButton, "field 'mSpeakerStatusModalCloseButton' and method 'onClosePressed'");
    target.mSpeakerStatusModalCloseButton = Utils.castView(view, R.id.speakerStatusModalCloseButton, "field 'mSpeakerStatusModalCloseButton'", ImageButton.class);
    mCloseButtonView = view;
    // The debouncing listener ignores a tap that arrives right after one it has just handled, so
    // close runs once per quick double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClosePressed();
      }
    });
    // These views only receive text, images and colours from updateSpeakerStatus, so they are
    // bound without listeners.
    target.mModalTitle = Utils.findRequiredViewAsType(source, R.id.modalTitle, "field 'mModalTitle'", TextView.class);
    target.mBatteryIcon = Utils.findRequiredViewAsType(source, R.id.batteryStatusIcon, "field 'mBatteryIcon'", ImageView.class);
    target.mBatteryTitle = Utils.findRequiredViewAsType(source, R.id.batteryStatusTitle, "field 'mBatteryTitle'", TextView.class);
    target.mBatteryDescription = Utils.findRequiredViewAsType(source, R.id.batteryStatusDescription, "field 'mBatteryDescription'", TextView.class);
    target.mWifiTitle = Utils.findRequiredViewAsType(source, R.id.wifiStatusTitle, "field 'mWifiTitle'", TextView.class);
    target.mWifiDescription = Utils.findRequiredViewAsType(source, R.id.wifiStatusDescription, "field 'mWifiDescription'", TextView.class);
    target.mBluetoothTitle = Utils.findRequiredViewAsType(source, R.id.bluetoothStatusTitle, "field 'mBluetoothTitle'", TextView.class);
    target.mBluetoothDescription = Utils.findRequiredViewAsType(source, R.id.bluetoothStatusDescription, "field 'mBluetoothDescription'", TextView.class);
    target.mAlexaTitle = Utils.findRequiredViewAsType(source, R.id.alexaStatusTitle, "field 'mAlexaTitle'", TextView.class);
    target.mAlexaDescription = Utils.findRequiredViewAsType(source, R.id.alexaStatusDescription, "field 'mAlexaDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    SpeakerStatusDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any later unbind hits the guard above and throws.
    this.target = null;

    target.mSpeakerStatusModalCloseButton = null;
    target.mModalTitle = null;
    target.mBatteryIcon = null;
    target.mBatteryTitle = null;
    target.mBatteryDescription = null;
    target.mWifiTitle = null;
    target.mWifiDescription = null;
    target.mBluetoothTitle = null;
    target.mBluetoothDescription = null;
    target.mAlexaTitle = null;
    target.mAlexaDescription = null;

    // The listener holds target, so detaching it keeps the view from pinning the fragment after
    // unbind.
    mCloseButtonView.setOnClickListener(null);
    mCloseButtonView = null;
  }
}
