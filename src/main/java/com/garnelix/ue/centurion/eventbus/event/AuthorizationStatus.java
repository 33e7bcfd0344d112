package com.garnelix.ue.centurion.eventbus.event;

import com.garnelix.ue.centurion.device.CenturionMessage;
import com.garnelix.ue.centurion.device.Device;
import com.garnelix.ue.centurion.devicedata.parcel.ByteResponseParcel;
import com.garnelix.ue.centurion.eventbus.CenturionEventBus;
import com.garnelix.ue.centurion.notification.DeviceNotification;
import com.garnelix.ue.centurion.utils.CenturionUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The Authorization Status.
 * @see #TIMED_OUT
 * @see #AUTHORIZED
 */
public class AuthorizationStatus extends DeviceNotification {
    /**
     * The type of authorizations.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AuthrizationType {}
    /**
     * Expected to hold AUTHORIZED (0) or TIMED_OUT (1). Any other value makes isAuthorized()
     * return false.
     */
    public int status;

    /**
     * The speaker is authorized.
     */
    public static final int AUTHORIZED = 0;

    /**
     * The authorization timed out.
     */
    public static final int TIMED_OUT = 1;

    /**
     * The authorization status.
     *
     * @param device The device triggering the notification.
     * @param status The device authorization status. {@value #AUTHORIZED} or
     *               {@value #TIMED_OUT}
     */
    public AuthorizationStatus(Device device, int status) {
        super(device);
        this.status = status;
    }

    /**
     * Instantiates a new Authorization status.
     *
     * @param status The device authorization status.
     */
    public AuthorizationStatus(int status) {
        this(null, status);
    }

    /**
     * Convenience method for constructing the {@link AuthorizationStatus} object with passed parameters.
     *
     * @param paydata The payload to parse
     */
    public static AuthorizationStatus buildFromPaydata(byte[] paydata) {
        Integer status = ByteResponseParcel.parcePayload(paydata);
        return new AuthorizationStatus(status.intValue());
    }

    /**
     * Checks if is authorization response. A matching response with SW id 0 is parsed and posted
     * on the event bus.
     *
     * @param data the data
     * @return true if the data is an authorization response
     */
    public static boolean isAuthorizationResponse(byte[] data) {
        // The length check runs first, so checkExpectedMessage only sees arrays of at least two
        // bytes. A null array throws NullPointerException here.
        if (data.length >= 2  && CenturionUtils.checkExpectedMessage(data, 0, 1)) {
            CenturionMessage centurionMessage = new CenturionMessage(data);
            // Only a message with SW id 0 is parsed and posted. Other matching messages post
            // nothing.
            if(centurionMessage.getSWId() == 0) {
                AuthorizationStatus authorizationStatus = buildFromPaydata(centurionMessage.getPaydata());
                CenturionEventBus.get().post(authorizationStatus);
            }
            // Returns true for every matching message, even when nothing was posted.
            return true;
        } else {
            return false;
        }
    }



    /**
     * @return true if {@link AuthorizationStatus#status} is {@link AuthorizationStatus#AUTHORIZED}
     */
    public boolean isAuthorized(){
        return status == AUTHORIZED;
    }
}
