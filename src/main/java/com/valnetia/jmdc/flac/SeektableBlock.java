/*
 * Splits a SEEKTABLE body into SeekPoint objects as soon as it is built, keeping the raw bytes
 * too. parseData runs from the constructor, so the point count and array are fixed afterwards;
 * getBytes and getLength go by the raw body, while toString lists the parsed points.
 */
package com.valnetia.jmdc.flac;

/**
 * Class to represent the Seektable METADATA block.
 * @see MetadataBlock
 */
public class SeektableBlock extends MetadataBlock {

    private byte[] blockData;
    private int numberOfSeekpoints;
    private SeekPoint[] seekPoints;

    public SeektableBlock(byte[] data, boolean lastBlock) {
        super(lastBlock);
        this.blockData = data;
        this.parseData();
    }

    private void parseData() {
        // Integer division drops a partial entry: a 40-byte body gives 2 points, and the last 4
        // bytes stay only in the raw data.
        this.numberOfSeekpoints = this.getLength() / 18;

        this.seekPoints = new SeekPoint[this.numberOfSeekpoints];
        for (int i = 0; i < this.numberOfSeekpoints; i++) {
            // Each seek point is 18 bytes: 8-byte sample number, 8-byte offset, 2-byte frame samples.
            long sampleNumber = 0;
            for (int j = 0; j < 8; j++) {
                // Big-endian; the cast to long comes before the shift because an int shift of 56
                // would wrap. Eight 0xFF bytes give -1, as the top bit lands in the sign.
                sampleNumber += ((long)(this.blockData[(i*18) + j] & 0xFF) << (56 - 8*j));
            }
            long offset = 0;
            for (int j = 8; j < 16; j++) {
                // Here j runs 8 to 15, so 120 - 8*j again steps from 56 down to 0.
                offset += ((long)(this.blockData[(i*18) + j] & 0xFF) << (120 - 8*j));
            }
            int samples = ((blockData[(i*18) + 16] & 0xFF) << 8) + (blockData[(i*18) + 17] & 0xFF);

            this.seekPoints[i] = new SeekPoint(sampleNumber, offset, samples);
        }
    }

    public byte[] getBytes() {
        return super.concatArray(super.getBytes(), this.blockData);
    }

    public int getLength() {
        return this.blockData.length;
    }

    public int getNumberOfSeekpoints() {
        return this.numberOfSeekpoints;
    }

    public int getBlockType() {
        return MetadataBlock.BLOCK_TYPE_SEEKTABLE;
    }

    public String toString() {
        String output = super.toString() + "\n";
        output += "   seekpoints: " + this.getNumberOfSeekpoints() + "\n";
        for (int i = 0; i < this.getNumberOfSeekpoints(); i++) {
            output += "      point " + i + ": sample_number=" + this.seekPoints[i].getSampleNumber() + ", stream_offset=" + this.seekPoints[i].getStreamOffset() + ", frame_sample=" + this.seekPoints[i].getFrameSamples();
            if (i < this.getNumberOfSeekpoints() - 1) output += "\n";
        }

        return output;
    }

}
