/*
 * Raised for connection-state and stream failures. The public string constants are the standard
 * messages callers pass to the single constructor, which leaves the inherited error code at 0.
 */
package com.garnelix.ue.centurion.exceptions;

public class ConnectionException extends CenturionException
{
    private static final long serialVersionUID                      = -8157838223473545850L;
    public static final  String MESSAGE_CONNECTION_IS_NOT_CONNECTED = "Connection is not connected. Call open connection first";
    public static final  String MESSAGE_CONNECTION_ALREADY_CONNECTED = "Connection is already connected";
    public static final  String MESSAGE_STREAM_WRITE_FAILED          = "Failed to write to the stream. Stream connection lost";
    public static final  String MESSAGE_CONNECTION_FAILED            = "Connection failed to connect";

    public ConnectionException(final String message)
    {
        super(message);
    }
}
