/*
 * Builds a big-endian byte buffer field by field: each add appends to one growing stream and
 * returns the same packer for chaining, and build copies out what has been written so far. A
 * string is written as a one-byte length prefix followed by its UTF-8 bytes. Ints take four bytes
 * and shorts two, most significant first. Booleans become 1 or 0.
 */
package com.garnelix.ue.centurion;

import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DataPacker {

    private ByteArrayOutputStream mOutputStream;

    public DataPacker(){
        mOutputStream = new ByteArrayOutputStream();
    }

    public DataPacker add(String string){
        try {
            byte[] stringBytes = string.getBytes(Charsets.UTF_8);
            // The length is a single byte, so strings longer than 255 encoded bytes are
            // rejected.
            if (stringBytes.length > 0xFF) {
                throw new IllegalArgumentException();
            }
            mOutputStream.write(stringBytes.length);
            mOutputStream.write(stringBytes);
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }

        return  this;
    }

    public DataPacker add(int value){
        // Example: 0x01020304 writes 01, 02, 03, 04; a negative value writes its two's-complement
        // bytes.
        mOutputStream.write((byte)((value >> 24) & 0xFF));
        mOutputStream.write((byte)((value >> 16) & 0xFF));
        mOutputStream.write((byte)((value >> 8) & 0xFF));
        mOutputStream.write((byte)(value & 0xFF));

        return this;
    }

    public DataPacker add(short value){
        mOutputStream.write((byte)((value >> 8) & 0xFF));
        mOutputStream.write((byte)(value & 0xFF));

        return this;
    }

    public DataPacker add(byte value){
        mOutputStream.write(value);

        return this;
    }

    public DataPacker add(boolean value){
        mOutputStream.write(value ? 1 : 0);

        return this;
    }

    public DataPacker add(byte[] value){
        try {
            mOutputStream.write(value);
        } catch (IOException e) {
            throw new IllegalArgumentException();
        }
        return this;
    }

    /**
     * The stream keeps only the low eight bits of the int, so 255 writes 0xFF and 256 writes 0.
     */
    public DataPacker addUnsignedByte(int value) {
        mOutputStream.write(value);
        return this;
    }

    public byte[] build(){
        return mOutputStream.toByteArray();
    }
}
