/*
 * Raised when a command times out. It embeds the command bytes as hex text in the message and
 * keeps the same array reference, which the getter returns.
 */
package com.garnelix.ue.centurion.exceptions;

import com.garnelix.ue.centurion.utils.Utils;

public class OperationTimeOutException extends OperationException
{
    private static final long serialVersionUID = -7298318960136215652L;
    private final byte[] mData;

    public OperationTimeOutException(final byte[] data)
    {
        super("CenturionCommand " + Utils.byteArrayToFancyHexString(data) + " time out.");
        mData = data;
    }

    public byte[] getTransferetData()
    {
        return mData;
    }
}
