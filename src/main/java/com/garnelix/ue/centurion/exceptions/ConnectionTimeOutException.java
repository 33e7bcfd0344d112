/*
 * Operation failure raised when the connection times out, with a fixed message and error code 0.
 */
package com.garnelix.ue.centurion.exceptions;

public class ConnectionTimeOutException extends OperationException
{

    private static final long serialVersionUID = -7298318960136215652L;

    public ConnectionTimeOutException()
    {
        super("Connection time out");
    }

}
