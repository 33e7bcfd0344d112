/*
 * Checked base exception for AVS errors, carrying only a detail message.
 */
package com.garnelix.ue.avs.exception;

@SuppressWarnings("serial")
public class AVSException extends Exception {

    public AVSException(String detailMessage) {
        super(detailMessage);
    }
}
