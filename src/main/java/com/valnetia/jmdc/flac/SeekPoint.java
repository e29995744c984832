package com.valnetia.jmdc.flac;

/**
 * Holds one seek table entry as parsed by SeektableBlock; it has no setters.
 */
public class SeekPoint {

    /**
     * Index 0 is the sample number, 1 the stream offset, 2 the frame samples.
     */
    private int[] data = new int[3];

    protected SeekPoint(int sampleNumber, int streamOffset, int frameSamples) {
        this.data[0] = sampleNumber;
        this.data[1] = streamOffset;
        this.data[2] = frameSamples;
    }

    public int getSampleNumber() {
        return this.data[0];
    }

    public int getStreamOffset() {
        return this.data[1];
    }

    public int getFrameSamples() {
        return this.data[2];
    }

}
