/*
 * Operation failure for a message answered with an error code. The code-only constructor builds
 * the text from the code's name and its hex value, so code 10 prints as 0x0A.
 */
package com.garnelix.ue.centurion.exceptions;

import com.garnelix.ue.centurion.device.CenturionError;

import java.util.Locale;

public class MessageErrorResultException extends OperationException
{

    private static final long serialVersionUID = -184138025386325165L;

    public MessageErrorResultException(final String message, final int errorCode)
    {
        super(message, errorCode);
    }

    public MessageErrorResultException(final int errorCode)
    {
        this(String.format(Locale.US, "Message failed with error code %s(0x%02X)",
                CenturionError.getName(errorCode), errorCode), errorCode);
    }

}
