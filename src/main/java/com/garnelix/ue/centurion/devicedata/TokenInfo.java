/*
 * Pairs a token string with an integer offset; buildFromPaydata reads both from one payload
 * through a single DataUnpacker, so their order in the payload is fixed.
 */
package com.garnelix.ue.centurion.devicedata;

import static com.google.common.base.Preconditions.checkNotNull;

import com.garnelix.ue.centurion.DataUnpacker;

public class TokenInfo {

    private int mOffset;
    private String mToken;

    public TokenInfo(String token, int offset) {
        this.mOffset = offset;
        this.mToken = token;
    }

    public int getOffset() {
        return mOffset;
    }

    public String getToken() {
        return mToken;
    }


    public static TokenInfo buildFromPaydata(byte[] payload) {
        DataUnpacker dataUnpacker = new DataUnpacker(checkNotNull(payload));
        // The string comes first; the integer is read from wherever getString leaves the unpacker.
        String token = dataUnpacker.getString();
        int offset = dataUnpacker.getInt();
        return new TokenInfo(token, offset);
    }
}
