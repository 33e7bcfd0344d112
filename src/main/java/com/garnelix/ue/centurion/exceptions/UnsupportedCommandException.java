/*
 * Reports a command the device does not support, identified either by a feature id, printed as
 * four hex digits with error code 1, or by a function, printed as two hex digits with error code
 * 2.
 */
package com.garnelix.ue.centurion.exceptions;

import com.garnelix.ue.centurion.device.CenturionFunction;
import com.garnelix.ue.centurion.feature.Features;

import java.util.Locale;

public class UnsupportedCommandException extends MessageErrorResultException
{

    private static final long serialVersionUID = -4742307958053018203L;

    public UnsupportedCommandException(final int featureId)
    {
        super(String.format(Locale.US, "Command is not supported. Feature: %s(0x%04X)",
                Features.getName(featureId), featureId), 1);
    }

    public UnsupportedCommandException(final CenturionFunction function)
    {
        super(String.format(Locale.US, "Command is not supported. Function: %s(0x%02X)",
                function.getName(), function.getId()), 2);
    }
}
