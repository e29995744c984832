/*
 * Read-only holder for one seek point, filled by SeektableBlock from an 18-byte entry.
 */
package com.valnetia.jmdc.flac;

public class SeekPoint {

    private long[] data = new long[3];

    protected SeekPoint(long sampleNumber, long streamOffset, int frameSamples) {
        this.data[0] = sampleNumber;
        this.data[1] = streamOffset;
        this.data[2] = frameSamples;
    }

    public long getSampleNumber() {
        return this.data[0];
    }

    public long getStreamOffset() {
        return this.data[1];
    }

    /**
     * Stored widened in the long array; the cast loses nothing for the 16-bit values
     * SeektableBlock passes.
     */
    public int getFrameSamples() {
        return (int) this.data[2];
    }

}
