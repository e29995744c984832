/*
 * Keeps an APPLICATION block body as raw bytes, built by MetadataBlock.getInstance for type code
 * 2.
 */
package com.valnetia.jmdc.flac;

/**
 * Class to represent the Application METADATA block.
 * @see MetadataBlock
 */
public class ApplicationBlock extends MetadataBlock {

    private byte[] blockData;

    protected ApplicationBlock(byte[] data, boolean lastBlock) {
        super(lastBlock);
        this.blockData = data;
    }

    /**
     * Base bytes are empty, so this yields a fresh copy of the body, without the 4-byte header.
     */
    public byte[] getBytes() {
        return super.concatArray(super.getBytes(), this.blockData);
    }

    public int getLength() {
        return this.blockData.length;
    }

    public int getBlockType() {
        return MetadataBlock.BLOCK_TYPE_APPLICATION;
    }

}
