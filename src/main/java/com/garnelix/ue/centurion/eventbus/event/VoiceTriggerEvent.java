package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.notification.DeviceNotification;

/**
 * The voice trigger event.
 */
public class VoiceTriggerEvent extends DeviceNotification{

    /**
     * The method that triggered the voice.
     */
    public Integer mTriggerMethod;

    /**
     * The voice trigger event.
     *
     * @param device The device triggering the notification.
     * @param triggerMethod The method that triggered the voice.
     */
    public VoiceTriggerEvent(Device device, int triggerMethod) {
        super(device);
        mTriggerMethod = triggerMethod;
    }

    /**
     * The voice trigger event.
     *
     * @param triggerMethod The method that triggered the voice.
     */
    public VoiceTriggerEvent(int triggerMethod) {
        this(null, triggerMethod);
    }

    /**
     * Convenience method for constructing the {@link VoiceTriggerEvent} object with the
     * passed parameters.
     *
     * @param paydata The payload to parse
     *
     * @return the new VoiceTriggerEvent object
     */
    public static VoiceTriggerEvent buildFromPaydata(byte[] paydata) {
        // Only byte 0 is read, sign-extended to int, so 0xFF gives -1. An empty payload throws
        // ArrayIndexOutOfBoundsException.
        int triggerMethod = paydata[0];
        // The int is boxed into mTriggerMethod. This event has no device.
        return new VoiceTriggerEvent(triggerMethod);
    }
}
