/*
 * Adds SPP framing on top of SPPConnection. Outgoing payloads get a 3-byte header (0x13, then 0xA
 * in the high nibble with the top four length bits below it, then the low length byte) and a
 * 2-byte CRC16 MCRF4XX tail over header and payload. Incoming bytes collect in a buffer across
 * packets, and processBuffer walks it frame by frame, passing each CRC-valid payload to
 * SPPConnection.onDataReceived and keeping only an incomplete trailing frame for the next packet.
 * The buffer is dropped if more than 500 ms pass between packets.
 */
package com.garnelix.ue.centurion.spp;

import com.garnelix.ue.centurion.utils.MAC;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import static com.garnelix.ue.centurion.utils.LogUtils.LOGD;
import static com.garnelix.ue.centurion.utils.LogUtils.LOGW;
import static com.garnelix.ue.centurion.utils.LogUtils.makeLogTag;
import static com.garnelix.ue.centurion.utils.Utils.CRC16MCRF4XX;
import static com.garnelix.ue.centurion.utils.Utils.byteArrayToFancyHexString;
import static com.garnelix.ue.centurion.utils.Utils.getByteFromInt;
import static com.garnelix.ue.centurion.utils.Utils.intToByte;
import static com.garnelix.ue.centurion.utils.Utils.twoBytesToInt;

/** Connection with SPP header and tail. */
public class CenturionSPPConnection extends SPPConnection {

    private static final String TAG = makeLogTag(CenturionSPPConnection.class);
    /**
     * Holds received bytes not yet consumed as whole frames; it is reset on timeout and rewritten
     * after each processing pass.
     */
    private ByteArrayOutputStream mBufferStream;
    /**
     * Starts at 0, so the first packet always passes the timeout check and resets the still-empty
     * buffer.
     */
    private long mBufferRefreshTime = 0L;
    private static final int BUFFER_TIMEOUT = 500;
    private static final int SPP_HEADER_SIZE = 3;
    private static final int SPP_TAIL_SIZE = 2;
    private static final int SOF = 0x13A;

    public CenturionSPPConnection(MAC macAddress) {
        super(macAddress);
        mBufferStream = new ByteArrayOutputStream(512);
    }


    @Override
    protected void sendDataToSPP(byte[] data) throws IOException {
        // Every outgoing payload is framed before it reaches the socket.
        super.sendDataToSPP(wrapPayload(data));
    }

    @Override
    protected void onDataReceived(byte[] data) {
        LOGD(TAG, "Received: " + byteArrayToFancyHexString(data));
        // A message may span several received packets, so data is collected in a buffer
        // that is dropped if no data arrives within the timeout.

        if (System.currentTimeMillis() - mBufferRefreshTime > BUFFER_TIMEOUT) {
            // Any partial frame left from an earlier packet is discarded, so a frame split across
            // a gap longer than 500 ms is lost.
            LOGD(TAG, String.format(Locale.US, "Buffer timeout. Drop old buffer( %d bytes)", mBufferStream.size()));
            mBufferStream.reset();
        }

        try {
            mBufferStream.write(data);
            // The timestamp moves only after a successful write.
            mBufferRefreshTime = System.currentTimeMillis();
        } catch (IOException e) {
        }

        processBuffer(mBufferStream);
    }

    @Override
    protected String getTAG() {
        return TAG;
    }


    /**
     * Process buffer and propagates only valid messages to parent
     *
     * @param byteArrayOutputStream buffer to process
     */
    private void processBuffer(ByteArrayOutputStream byteArrayOutputStream) {

        // Five bytes is the size of a frame with an empty payload, so anything shorter cannot hold
        // a frame.
        if (byteArrayOutputStream.size() < SPP_HEADER_SIZE + SPP_TAIL_SIZE) {
            LOGD(TAG, "Buffer is too small to be processed");
            return;
        }

        LOGD(TAG, "Process buffer");
        int index = 0;

        byte[] buffer = byteArrayOutputStream.toByteArray();
        // The loop runs while at least a minimal frame fits from index.
        for (; buffer.length >= index + SPP_HEADER_SIZE + SPP_TAIL_SIZE; ) {

            if (!validateSOF(buffer[index], buffer[index + 1])) {
                // A bad start marker sends index to the end, so the whole buffer, including any
                // later frames, is discarded.
                index = buffer.length;
                break;
            }

            int payloadSize = extractPayloadSize(buffer, index);

            // For a 4-byte payload at index 0, endOfMessage = 0 + 3 + 2 + 4 - 1 = 8, so the frame
            // spans bytes 0 to 8.
            int endOfMessage = index + SPP_HEADER_SIZE + SPP_TAIL_SIZE + payloadSize - 1;
            if (buffer.length <= endOfMessage) {
                LOGW(TAG, String.format(Locale.US, "invalid message. payload is corrupted. Start: %d end: %d payload size: %d",
                        index, endOfMessage, payloadSize));
                // The frame is incomplete: index stays at its start, so its bytes are kept for the
                // next packet.
                break;
            }

            // A CRC failure drops only this frame; index still moves past it.
            if (validateCRC(buffer, index, payloadSize)) {
                LOGD(TAG, "Valid message detected. Size " + (endOfMessage - index + 1));
                super.onDataReceived(extractPayload(buffer, index, payloadSize));
            } else {
                LOGW(TAG, "Invalid message detected. Size " + (endOfMessage - index));
            }
            index = endOfMessage + 1;
        }

        // A non-zero index means bytes were consumed or discarded; if the first frame was
        // incomplete, index is 0 and the buffer stays as it is.
        if (index != 0) {
            byteArrayOutputStream.reset();
            LOGD(TAG, String.format(Locale.US, "End buffer process and drop %d bytes", index));
            if (index < buffer.length) {
                // Only the unconsumed tail is written back.
                byteArrayOutputStream.write(buffer, index, buffer.length - index);
            }
        } else {
            LOGD(TAG, "End buffer process");
        }
    }


    /**
     * Wrap paydata to SPP message
     *
     * @param paydata is payload data, must be SPP or raw message to be wrapped
     * @return message for sending to remote device
     */
    private byte[] wrapPayload(byte[] paydata) {
        byte[] mOutputMessage = new byte[SPP_HEADER_SIZE + SPP_TAIL_SIZE + paydata.length];

        // For a 300-byte payload (0x12C): header = 1, byte 1 = 0xA1, byte 2 = 0x2C. Only 12 length
        // bits fit, so lengths above 4095 lose their high bits.
        int header = (paydata.length & 0xF00) >> 8;
        mOutputMessage[0] = 0x13;
        mOutputMessage[1] = intToByte(header + 0xA0);
        mOutputMessage[2] = intToByte(paydata.length & 0xFF);

        System.arraycopy(paydata, 0, mOutputMessage, SPP_HEADER_SIZE, paydata.length);
        // The CRC covers the header and payload but not the two tail bytes it is written into.
        int crc = CRC16MCRF4XX(mOutputMessage, 0, mOutputMessage.length - SPP_TAIL_SIZE);
        // getByteFromInt index 0 then index 1 fill the tail; validateCRC passes these two bytes to
        // twoBytesToInt in reverse order to rebuild the value.
        mOutputMessage[mOutputMessage.length - SPP_TAIL_SIZE] = getByteFromInt(crc, 0);
        mOutputMessage[mOutputMessage.length - 1] = getByteFromInt(crc, 1);
        return mOutputMessage;
    }

    /**
     * Extract paydata from SPP message
     *
     * @param buffer      is buffer that contains SPP message
     * @param startOffset is offset of the message inside buffer
     * @param length      is size of message in buffer
     * @return paydata that included in SPP message
     */
    private byte[] extractPayload(byte[] buffer, int startOffset, int length) {
        byte[] paydata = new byte[length];
        // The payload starts just after the 3-byte header.
        System.arraycopy(buffer, startOffset + SPP_HEADER_SIZE, paydata, 0, length);
        return paydata;
    }

    private int extractPayloadSize(byte[] buffer, int index) {
        // Combines the low nibble of byte 1 with byte 2, mirroring the length encoding in
        // wrapPayload.
        return twoBytesToInt(intToByte(buffer[index + 1] & 0xF), buffer[index + 2]);
    }

    private boolean validateCRC(byte[] buffer, int index, int payloadLength) {
        // Recomputed over header and payload, the same range wrapPayload covered.
        int calculatedCRC = CRC16MCRF4XX(buffer, index, payloadLength + SPP_HEADER_SIZE);
        int crcIndex = index + SPP_HEADER_SIZE + payloadLength;
        return (twoBytesToInt(buffer[crcIndex + 1], buffer[crcIndex]) == calculatedCRC);
    }

    private boolean validateSOF(byte firstByte, byte secondByte) {
        // Only the high nibble of byte 1 is checked, because its low nibble carries length bits.
        return firstByte == 0x13 && ((secondByte & 0xF0) == 0xA0);
    }
}
