/*
 * Base checked exception for this library, holding a message and a numeric error code that callers
 * read back through the getters; the message-only constructor leaves the code at 0.
 */
package com.garnelix.ue.centurion.exceptions;

public class CenturionException extends Exception
{
    private static final long serialVersionUID = -284951423863460531L;
    private String  mMessage;
    private int mErrorCode;

    public CenturionException(final String message)
    {
        super(message);

        mMessage = message;
    }

    public CenturionException(final String message, final int errorCode)
    {
        super(message);

        mMessage     = message;
        mErrorCode   = errorCode;
    }

    public String getErrorMessage()
    {
        return mMessage;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }
}
