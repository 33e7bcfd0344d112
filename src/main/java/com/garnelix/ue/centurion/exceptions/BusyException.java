/*
 * Signals that the firmware reported itself busy, carrying how long it may stay busy and how long
 * it stays available. Both times default to 5 and 10 unless a busy reply of exactly six bytes
 * supplies them.
 */
package com.garnelix.ue.centurion.exceptions;

public class BusyException extends OperationException
{

    private static final int ERROR_DEFAULT_LENGTH_BYTES = 4;
    private static final int PARAMS_LENGTH_BYTES = 2;

    private int maxBusyTime = 5;
    private int maxAvailableTime = 10;

    public BusyException(final String detailMessage)
    {
        super(detailMessage);
    }

    /**
     *
     * @param data firmware busy error data; byte 4 holds the maximum busy time, byte 5 (if non-zero) the maximum available time
     */
    public BusyException(final byte[] data)
    {
        this("Firmware is Busy");
        final int commandTailSize = PARAMS_LENGTH_BYTES + ERROR_DEFAULT_LENGTH_BYTES;

        // Any other length, such as a four-byte reply, keeps both defaults, and a zero in byte 5
        // keeps the default available time.
        if (data.length == commandTailSize) {
            maxBusyTime = data[4];

            final boolean ue900 = data[5] != 0;
            if (ue900) {
                maxAvailableTime = data[5];
            }
        }
    }

    public int getMaxBusyTime()
    {
        return maxBusyTime;
    }

    public int getMaxAvailableTime()
    {
        return maxAvailableTime;
    }

}
