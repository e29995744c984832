/*
 * Decodes the fixed 34-byte STREAMINFO body into numeric fields once, in the constructor, and
 * serves them from getters. The fields are bit-packed big-endian, so parseData masks each byte
 * with 0xFF before shifting. Flac reads the sample rate, channel count and bits per sample from
 * here to work out bitrate and length; for 44100 Hz, 2 channels and 16 bits its bitrate is 44100 *
 * 2 * 16 / 1000 = 1411.
 */
package com.valnetia.jmdc.flac;

/**
 * Class to represent the Streaminfo METADATA block.
 * @see MetadataBlock
 */
public class StreaminfoBlock extends MetadataBlock {

    private static final int STREAMINFO_LENGTH = 34;

    private byte[] blockData;

    private int minimumBlockSize;
    private int maximumBlockSize;
    private int minimumFrameSize;
    private int maximumFrameSize;
    private int sampleRate;
    private int channels;
    private int bitsPerSample;
    private int totalSamples;
    private String MD5Signature;

    protected StreaminfoBlock(byte[] data, boolean lastBlock) {
        super(lastBlock);
        this.blockData = data;
        this.parseData();
    }

    private void parseData() {
        // A shorter body ends construction with IllegalArgumentException, which passes out through
        // MetadataBlock.getInstance and the Flac constructor.
        if (blockData == null || blockData.length < STREAMINFO_LENGTH)
            throw new IllegalArgumentException("STREAMINFO block must be at least " + STREAMINFO_LENGTH + " bytes long.");

        // Mask byte values to avoid sign extension.
        this.minimumBlockSize = ((blockData[0] & 0xFF) << 8) + (blockData[1] & 0xFF);
        this.maximumBlockSize = ((blockData[2] & 0xFF) << 8) + (blockData[3] & 0xFF);
        // Frame sizes take three bytes each, where the block sizes above take two.
        this.minimumFrameSize = ((blockData[4] & 0xFF) << 16) + ((blockData[5] & 0xFF) << 8) + (blockData[6] & 0xFF);
        this.maximumFrameSize = ((blockData[7] & 0xFF) << 16) + ((blockData[8] & 0xFF) << 8) + (blockData[9] & 0xFF);
        // Sample rate is 20 bits: bytes 10 and 11 plus the high nibble of byte 12. For 44100 Hz
        // the bytes are 0x0A, 0xC4 and 0x4_, giving 40960 + 3136 + 4.
        this.sampleRate = ((blockData[10] & 0xFF) << 12) + ((blockData[11] & 0xFF) << 4) + ((blockData[12] & 0xFF) >> 4);
        // Bits 3 to 1 of byte 12 hold channels minus one; with byte 12 = 0x42, (0x2 >> 1) + 1 = 2.
        this.channels = ((blockData[12] & 0xF) >> 1) + 1;
        // Five bits, the low bit of byte 12 then the high nibble of byte 13, hold bits per sample
        // minus one: 0x42 and 0xF_ give 0 + 15 + 1 = 16.
        this.bitsPerSample = ((blockData[12] & 0x1) << 4) + ((blockData[13] & 0xF0) >> 4) + 1;
        this.totalSamples = ((blockData[13] & 0xF) << 32) + ((blockData[14] & 0xFF) << 24) + ((blockData[15] & 0xFF) << 16) + ((blockData[16] & 0xFF) << 8) + (blockData[17] & 0xFF);

        this.MD5Signature = new String();
        // Bytes 18 to 33 give 32 hex digits; writing each nibble separately keeps leading zeros,
        // so byte 0x0A adds "0a".
        for (int i = 18; i < STREAMINFO_LENGTH; i++) {
            // Append the high and low nibble of each byte as hex digits.
            this.MD5Signature += Integer.toHexString((this.blockData[i] & 0xFF) >> 4);

            this.MD5Signature += Integer.toHexString(this.blockData[i] & 0xF);
        }

    }

    public byte[] getBytes() {
        return super.concatArray(super.getBytes(), this.blockData);
    }

    public int getLength() {
        return this.blockData.length;
    }

    public int getBlockType() {
        return MetadataBlock.BLOCK_TYPE_STREAMINFO;
    }

    public int getMinimumBlockSize() {
        return this.minimumBlockSize;
    }

    public int getMaximumBlockSize() {
        return this.maximumBlockSize;
    }

    public int getMinimumFrameSize() {
        return this.minimumFrameSize;
    }

    public int getMaximumFrameSize() {
        return this.maximumFrameSize;
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public int getNumberOfChannels() {
        return this.channels;
    }

    public int getBitsPerSample() {
        return this.bitsPerSample;
    }

    public int getTotalNumberOfSamples() {
        return this.totalSamples;
    }

    public String getMD5Signature() {
        return this.MD5Signature;
    }

    public String toString() {
        String output = super.toString() + "\n";
        output += "   minimum blocksize: " + this.getMinimumBlockSize() + " samples\n";
        output += "   maximum blocksize: " + this.getMaximumBlockSize() + " samples\n";
        output += "   minimum framesize: " + this.getMinimumFrameSize() + " bytes\n";
        output += "   maximum framesize: " + this.getMaximumFrameSize() + " bytes\n";
        output += "   sample rate: " + this.getSampleRate() + " Hz\n";
        output += "   channels: " + this.getNumberOfChannels() + "\n";
        output += "   bits per sample: " + this.getBitsPerSample() + "\n";
        output += "   total samples: " + this.getTotalNumberOfSamples() + "\n";
        output += "   MD5 signature: " + this.getMD5Signature();

        return output;
    }

}
