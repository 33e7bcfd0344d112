/*
 * Decodes a device's IP addresses from a payload whose first byte flags which addresses follow.
 * The addresses are kept in a sparse array keyed 1 for IPv4 and 2 for IPv6. Callers can read one
 * address by its key or take the whole array.
 */
package com.garnelix.ue.centurion.devicedata;

import androidx.collection.SparseArrayCompat;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.DataUnpacker;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPInfo {
    SparseArrayCompat<InetAddress> mAddresses;

    public IPInfo(SparseArrayCompat<InetAddress> addresses) {
        mAddresses = addresses;
    }

    public  SparseArrayCompat<InetAddress> getAllAdresses(){
        return  mAddresses;
    }

    public InetAddress getAdress(int addressType) {
        // Returns null when the payload did not carry that address type.
        return mAddresses.get(addressType,null);
    }

    /**
     * This function builds an IPInfo from byte array
     *
     * @param data Byte array of payload
     */
    public static IPInfo buildFromPaydata(byte[] data) {
        DataUnpacker du = new DataUnpacker(Preconditions.checkNotNull(data));

        SparseArrayCompat<InetAddress> addresses = new SparseArrayCompat<InetAddress>();

        // Bit 0x01 means four IPv4 bytes follow and bit 0x02 means sixteen IPv6 bytes follow. With
        // flags 0x03 the IPv4 block comes first, which is why the two checks run in this order.
        int addressTypes = du.getUnsignedByte();
        // IPv4 address, 4 bytes
        if (( addressTypes & 0x01) != 0) {
            try {
                // If getByAddress rejects the bytes, the entry is left out and parsing continues.
                addresses.put(1, Inet4Address.getByAddress(du.getByteArray(4)));
            } catch (UnknownHostException e) {
                // Ignored
            }
        }

        // IPv6 address, 16 bytes
        if (( addressTypes & 0x02) != 0) {

            try {
                addresses.put(2, InetAddress.getByAddress(du.getByteArray(16)));
            } catch (UnknownHostException e) {
                // Ignored
            }
        }

        return new IPInfo(addresses);
    }
}
