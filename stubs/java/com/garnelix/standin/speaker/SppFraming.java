/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The speaker's side of the serial (SPP) framing, written independently of the app's code so that
 * a fault on either side shows: 0x13, 0xA0 | length bits 8-11, length bits 0-7, the payload, then
 * a CRC-16/MCRF4XX of header and payload, low byte first.
 */
package com.garnelix.standin.speaker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class SppFraming {

    private static final int START = 0x13;
    private static final int MARK = 0xA0;
    private static final int MAX_LENGTH = 0xFFF;

    private SppFraming() {
    }

    /** CRC-16/MCRF4XX, byte-wise form: init 0xFFFF, no final xor. check("123456789") = 0x6F91. */
    public static int crc(byte[] data, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            int x = (data[i] ^ crc) & 0xFF;
            x = (x ^ (x << 4)) & 0xFF;
            crc = ((x << 8) | (crc >>> 8)) ^ (x >>> 4) ^ (x << 3);
            crc &= 0xFFFF;
        }
        return crc;
    }

    /** One frame around one payload (a CPL chunk). */
    public static byte[] frame(byte[] payload) {
        if (payload.length > MAX_LENGTH) {
            throw new IllegalArgumentException("payload too long for one frame: " + payload.length);
        }
        byte[] out = new byte[payload.length + 5];
        out[0] = (byte) START;
        out[1] = (byte) (MARK | (payload.length >> 8));
        out[2] = (byte) payload.length;
        System.arraycopy(payload, 0, out, 3, payload.length);
        int crc = crc(out, 0, payload.length + 3);
        out[out.length - 2] = (byte) crc;
        out[out.length - 1] = (byte) (crc >> 8);
        return out;
    }

    /** Collects a byte stream and hands out the payloads of whole, intact frames. */
    public static final class Deframer {
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

        public List<byte[]> push(byte[] data, int length) {
            pending.write(data, 0, length);
            byte[] buffer = pending.toByteArray();
            List<byte[]> payloads = new ArrayList<>();
            int at = 0;
            while (buffer.length - at >= 5) {
                if ((buffer[at] & 0xFF) != START || (buffer[at + 1] & 0xF0) != MARK) {
                    at++; // not a frame start: look for the next one
                    continue;
                }
                int length1 = ((buffer[at + 1] & 0x0F) << 8) | (buffer[at + 2] & 0xFF);
                int end = at + 3 + length1 + 2;
                if (end > buffer.length) {
                    break; // rest of the frame still on its way
                }
                int sent = (buffer[end - 2] & 0xFF) | ((buffer[end - 1] & 0xFF) << 8);
                if (sent == crc(buffer, at, end - 2)) {
                    byte[] payload = new byte[length1];
                    System.arraycopy(buffer, at + 3, payload, 0, length1);
                    payloads.add(payload);
                    at = end;
                } else {
                    at++; // damaged: resynchronise on the next start byte
                }
            }
            pending.reset();
            pending.write(buffer, at, buffer.length - at);
            return payloads;
        }
    }
}
