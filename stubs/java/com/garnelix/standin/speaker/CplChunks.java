/*
 * Stand-in for the speaker (test and start-up use only; no real speaker is rebuilt here).
 * The speaker's side of the chunk layer, written independently of the app's code: a message is cut
 * into chunks of at most 506 bytes, each after one header byte (chunk number << 1, bit 0 set while
 * more chunks follow); a message of one chunk has header 0x00.
 */
package com.garnelix.standin.speaker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class CplChunks {

    public static final int MAX_CHUNK_DATA = 506;
    private static final int NUMBERS = 128;

    private CplChunks() {
    }

    public static List<byte[]> split(byte[] message) {
        List<byte[]> chunks = new ArrayList<>();
        int count = Math.max(1, (message.length + MAX_CHUNK_DATA - 1) / MAX_CHUNK_DATA);
        for (int n = 0; n < count; n++) {
            int from = n * MAX_CHUNK_DATA;
            int length = Math.min(MAX_CHUNK_DATA, message.length - from);
            byte[] chunk = new byte[length + 1];
            boolean more = n < count - 1;
            chunk[0] = (byte) (((n % NUMBERS) << 1) | (more ? 1 : 0));
            System.arraycopy(message, from, chunk, 1, length);
            chunks.add(chunk);
        }
        return chunks;
    }

    /** Puts chunks back together; returns the whole message once its last chunk is in, else null. */
    public static final class Joiner {
        private final ByteArrayOutputStream message = new ByteArrayOutputStream();
        private int expected = 0;

        public byte[] push(byte[] chunk) {
            if (chunk.length == 0) {
                return null;
            }
            int number = (chunk[0] & 0xFF) >> 1;
            if (number == 0) {
                message.reset(); // a first chunk always starts a new message
                expected = 0;
            }
            if (number != expected) {
                message.reset(); // out of order: drop it and wait for a first chunk
                expected = 0;
                return null;
            }
            message.write(chunk, 1, chunk.length - 1);
            expected = (expected + 1) % NUMBERS;
            if ((chunk[0] & 1) != 0) {
                return null;
            }
            byte[] whole = message.toByteArray();
            message.reset();
            expected = 0;
            return whole;
        }
    }
}
