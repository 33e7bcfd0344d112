/*
 * Builds the fixed 44-byte header of a WAVE file from the audio data size, sample rate, channel
 * count and bits per sample given to the constructor. getBytes writes each numeric field at its
 * fixed offset, least significant byte first. It derives the chunk size, byte rate and block align
 * from those four values.
 */
package com.garnelix.ue.avs.tools;

public class WaveHeader {
    private int mAudioDataSize;
    private int mSampleRate;
    private int mChannels;
    private int mBitsPerSample;

    /**
     * 36 is the header's 44 bytes minus the 8 bytes of the first chunk id and size field, so a
     * 32000-byte data block gives a chunk size of 32036.
     */
    public static final int WAVE_HEADER_OFFSET = 36;
    public static final int WAVE_HEADER_SIZE = 44;

    public WaveHeader(int audioDataSize, int sampleRateHz, int channel,
                      int bitsPerSample) {
        this.mAudioDataSize = audioDataSize;
        this.mSampleRate = sampleRateHz;
        this.mChannels = channel;
        this.mBitsPerSample = bitsPerSample;
    }

    /**
     * Each number is stored least significant byte first by masking successive 8-bit shifts. 32036
     * is 0x7D24, so bytes 4 to 7 become 0x24, 0x7D, 0x00 and 0x00.
     */
    public byte[] getBytes() {
        byte[] header = new byte[WAVE_HEADER_SIZE];
        byte[] tmp;
        int i;
        // Main chunk
        final int sizeFmt = WAVE_HEADER_OFFSET + mAudioDataSize;
        // Chunk id
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 0, 4);
        // Chunk size
        header[4] = (byte) (sizeFmt & 0xff);
        header[5] = (byte) ((sizeFmt >> 8) & 0xff);
        header[6] = (byte) ((sizeFmt >> 16) & 0xff);
        header[7] = (byte) ((sizeFmt >> 24) & 0xff);
        // Format
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 8, 4);
        // Format chunk
        // Sub-chunk1 id
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 12, 4);
        // Sub-chunk1 size
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 16, 4);

        // Audio format
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 20, 2);
        // Channels
        header[22] = (byte) (mChannels & 0xff);
        header[23] = (byte) ((mChannels >> 8) & 0xff);
        // Sample rate
        header[24] = (byte) (mSampleRate & 0xff);
        header[25] = (byte) ((mSampleRate >> 8) & 0xff);
        header[26] = (byte) ((mSampleRate >> 16) & 0xff);
        header[27] = (byte) ((mSampleRate >> 24) & 0xff);

        // Byte rate
        i = (mSampleRate * mBitsPerSample * mChannels) / 8;
        header[28] = (byte) (i & 0xff);
        header[29] = (byte) ((i >> 8) & 0xff);
        header[30] = (byte) ((i >> 16) & 0xff);
        header[31] = (byte) ((i >> 24) & 0xff);
        // block align
        i = (mChannels * mBitsPerSample) / 8;
        header[32] = (byte) (i & 0xff);
        header[33] = (byte) ((i >> 8) & 0xff);
        // Bits per sample
        header[34] = (byte) (mBitsPerSample & 0xff);
        header[35] = (byte) ((mBitsPerSample >> 8) & 0xff);

        // Data chunk
        // Sub-chunk2 id
        tmp = new byte[]{};
        System.arraycopy(tmp, 0, header, 36, 4);
        // Sub-chunk2 size
        header[40] = (byte) (mAudioDataSize & 0xff);
        header[41] = (byte) ((mAudioDataSize >> 8) & 0xff);
        header[42] = (byte) ((mAudioDataSize >> 16) & 0xff);
        header[43] = (byte) ((mAudioDataSize >> 24) & 0xff);

        return header;
    }
}
