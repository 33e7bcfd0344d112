/*
 * Splits outgoing payloads into framed chunks and reassembles incoming chunks into whole messages.
 * Each chunk starts with one header byte: the upper seven bits hold the chunk number and the
 * lowest bit is set when more chunks follow. Incoming bytes enter through onDataReceived, which
 * publishes the raw chunk and passes it to postCPLData. That method checks each chunk against the
 * expected number and buffers accepted chunks in mMessageList until the final chunk arrives. The
 * joined payload then goes out on observeDataReceive. The buffer and the expected number are
 * changed only from inside the synchronized postCPLData.
 */
package com.garnelix.ue.centurion.connection;

import com.google.common.base.Preconditions;
import com.garnelix.ue.centurion.utils.LogUtils;
import com.garnelix.ue.centurion.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.subjects.PublishSubject;

public abstract class CPLConnection extends AbstractConnection {
    private static final int BEGGING_MESSAGE_NUMBER = 0;
    private static final int MAX_MESSAGE_NUMBER = 128;
    private static final int HEADER_SIZE = 6;
    private static final int BUFFER_SIZE = 512;
    private int mSenderMessageNumber = BEGGING_MESSAGE_NUMBER;
    private int mExpectedMessageNumber = BEGGING_MESSAGE_NUMBER;
    private List<byte[]> mMessageList = new ArrayList<>();
    private final PublishSubject<byte[]> mCPLMessageReceived = PublishSubject.create();

    public byte[][] wrapCPLData(byte[] data) {
        Preconditions.checkNotNull(data);
        // With the default buffer of 512 this leaves 506 payload bytes per chunk; only one header
        // byte is actually prepended.
        int maxServiceSize = getCPLBufferSize() - HEADER_SIZE;
        // Ceiling division: 1000 bytes gives 1 plus a remainder, so 2 chunks. Empty input gives 0
        // chunks, the loop never runs, and an empty array is returned.
        int chunksNumber = data.length / maxServiceSize;
        if(data.length % maxServiceSize != 0) {
            ++chunksNumber;
        }
        final byte[][] messages = new byte[chunksNumber][];
        int remainingBytes = data.length;
        int chunkNumber = 0;
        int offsetIncrement = 0;
        // A single chunk gets header 0x00, meaning number 0 with no continuation.
        if (chunksNumber == 1) {
            messages[chunkNumber] = new byte[remainingBytes + 1];
            messages[chunkNumber][0] = 0x00;
            System.arraycopy(data, 0, messages[chunkNumber], 1, remainingBytes);
            return messages;
        }
        while (chunksNumber > 0) {
            int lengthToCopy = remainingBytes > maxServiceSize ? maxServiceSize : remainingBytes;
            remainingBytes -= lengthToCopy;
            messages[chunkNumber] = new byte[lengthToCopy + 1];
            // Example: for 1000 bytes, chunk 0 gets header 0x01 (number 0, more follow) and
            // carries 506 bytes; chunk 1 gets header 0x02 (number 1, last) and carries 494 bytes.
            int header =  chunkNumber << 1;
            if (remainingBytes > 0) {
                header |= 1;
            }
            messages[chunkNumber][0] = (byte) header;
            System.arraycopy(data, offsetIncrement, messages[chunkNumber], 1, lengthToCopy);
            offsetIncrement += lengthToCopy;
            --chunksNumber;
            chunkNumber++;
        }
        return messages;
    }

    protected synchronized void postCPLData(byte[] data) {
        Preconditions.checkNotNull(data);
        // A chunk is accepted only if its number matches the expected one. On a mismatch the
        // buffered chunks are cleared, the expected number resets to 0, and this chunk is
        // discarded as well. An empty array throws on data[0].
        if(getMessageNumber(data) == mExpectedMessageNumber) {
            // Number 0 starts a new message, so any partial message still buffered is discarded
            // first.
            if(getMessageNumber(data) == BEGGING_MESSAGE_NUMBER) {
            dropDataAndWaitForNextMessage();
        }
            mExpectedMessageNumber = getMessageNumber(data);
            incrementExpectedNumber();
            mMessageList.add(data);
        // A clear low bit marks the last chunk. For example, 0x01 followed by 0x02 is joined and
        // emitted, while 0x01 alone keeps waiting.
        if(isMessageEnded(data)) {
            postMessageToSubscriber();
        }
        } else {
        dropDataAndWaitForNextMessage();
    }
    }

    private boolean isMessageEnded(byte[] data) {
        int mask = 1;
        return (data[0] & mask) == 0;
    }

    private int getMessageNumber(byte[] data) {
        // Masking with 0xFF stops sign extension before the shift, so the result is always in the
        // range 0..127.
        int number = (data[0] & 0xFF) >> 1;
        return number;
    }

    private void dropDataAndWaitForNextMessage() {
        mMessageList.clear();
        mExpectedMessageNumber = BEGGING_MESSAGE_NUMBER;
    }

    private void postMessageToSubscriber() {
        int pos = 0;
        int length = 0;
        // The first pass sums the payload sizes, each chunk minus its header byte, so the output
        // array can be sized exactly.
        for(byte[] message : mMessageList) {
            length += message.length - 1;
        }
        byte[] data = new byte[length];
        for(byte[] message : mMessageList) {
            System.arraycopy(message, 1, data, pos, message.length -1 );
            pos += message.length - 1;
        }
        dropDataAndWaitForNextMessage();
        onCPLMessageReceived(data);
    }

    public PublishSubject<byte[]> observeCPLMessageReceived() {
        return mCPLMessageReceived;
    }

    private void incrementExpectedNumber() {
        // Wraps 127 back to 0, matching the seven-bit number field.
        mExpectedMessageNumber = (mExpectedMessageNumber + 1) % MAX_MESSAGE_NUMBER;
    }

    private void incrementSenderNumber() {
        mSenderMessageNumber = (mSenderMessageNumber + 1) % MAX_MESSAGE_NUMBER;
    }

    @Override
    protected void onDataReceived(byte[] data) {
        LogUtils.LOGD(getTAG(), String.format("Address: %s CPL Received: %s", getAddress(), Utils.byteArrayToFancyHexString(data)));
        // Subscribers here receive each raw chunk with its header byte, before reassembly.
        mCPLMessageReceived.onNext(data);
        postCPLData(data);
    }

    @Override
    protected void onDataSent(byte[] data) {
        LogUtils.LOGD(getTAG(), String.format("Address: %s Sent: %s", getAddress(), Utils.byteArrayToFancyHexString(data)));
        mDataSentSubject.onNext(data);
    }

    protected void onCPLMessageReceived(byte[] data) {
        LogUtils.LOGD(getTAG(), String.format("Address: %s Received: %s", getAddress(), Utils.byteArrayToFancyHexString(data)));
        // Only reassembled payloads, with headers removed, reach observeDataReceive.
        mDataReceiveSubject.onNext(data);
    }

    public int getCPLBufferSize(){
        return BUFFER_SIZE;
    }
}
