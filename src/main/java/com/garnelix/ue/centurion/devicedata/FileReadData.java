/*
 * Holds one chunk read from a device file: a length prefix and the bytes that follow it.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

public class FileReadData {
    public final int bytesRead;
    public final byte [] fileData;
    public FileReadData(int bytesRead, byte [] data){
        this.bytesRead = bytesRead;
        fileData = data;
    }
    public static FileReadData buildFromPaydata(byte[] data){
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));
        // The length comes first as a short and sets how many bytes are taken next. For a prefix
        // of 3, the next three bytes become fileData.
        int bytesRead = du.getShort();
        return new FileReadData(bytesRead, du.getByteArray(bytesRead));
    }
}
