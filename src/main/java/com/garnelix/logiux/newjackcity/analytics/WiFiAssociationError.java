/*
 * Enum of Wi-Fi association outcomes, each holding a readable message that toString returns in
 * place of the constant name.
 */
package com.garnelix.logiux.newjackcity.analytics;

public enum WiFiAssociationError {
    NONE("none"),
    ASSOCIATION_FAIL("Association fail"),
    AUTHENTICATION_FAIL("Authentication fail"),
    CENTPP_ERROR("CentPP error"),
    RESPONSE_TIMEOUT("Response timeout");

    String mMessage;

    WiFiAssociationError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
