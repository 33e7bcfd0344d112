/*
 * Decodes a device file's size and a checksum field from a payload into a size and a CRC32 object.
 */
package com.garnelix.ue.centurion.devicedata;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;
import com.garnelix.ue.centurion.devicedata.parcel.IntegerResponseParcel;

import java.util.zip.CRC32;

public class FileSizeData {
    public static final int FILE_CHUNK_IN_BYTES = 4000;
    public final int fileSize;
    public final CRC32 crc32;
    public FileSizeData(int fileSize, CRC32 crc32){
        this.fileSize = fileSize;
        this.crc32 = crc32;
    }
    public static FileSizeData buildFromPaydata(byte[] data){
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));
        // The first four bytes give the size and the next four give the checksum field, each
        // converted by IntegerResponseParcel.parcePayload.
        int size = IntegerResponseParcel.parcePayload(du.getByteArray(4));
        CRC32 crc = new CRC32();
        // The decoded checksum field is fed once through CRC32.update(int) on a new instance, and
        // that CRC32 object is what callers receive.
        crc.update(IntegerResponseParcel.parcePayload(du.getByteArray(4)).intValue());
        return new FileSizeData(size, crc );
    }
}
