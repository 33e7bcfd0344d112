/*
 * Parent for failures during a device operation, passing the message and the optional error code
 * straight to CenturionException.
 */
package com.garnelix.ue.centurion.exceptions;

public class OperationException extends CenturionException
{
    private static final long serialVersionUID = -284951423863460531L;

    public OperationException(String message)
    {
        super(message);
    }

    public OperationException(String message, int errorCode)
    {
        super(message, errorCode);
    }
}
