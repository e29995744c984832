/*
 * Wraps a VORBIS_COMMENT body in a CommentHeader built in the constructor and forwards bytes,
 * length and listing to it; Flac's tag getters reach it through getVorbisCommentHeader.
 */
package com.valnetia.jmdc.flac;

import com.valnetia.jmdc.vorbis.CommentHeader;

/**
 * Class to represent the Vorbis Comment METADATA block.
 * @see MetadataBlock
 */
public class VorbisCommentBlock extends MetadataBlock {

    private CommentHeader comment;

    protected VorbisCommentBlock(byte[] data, boolean last) {
        super(last);
        this.comment = new CommentHeader(data);
    }

    public CommentHeader getVorbisCommentHeader() {
        return this.comment;
    }

    public byte[] getBytes() {
        // Base bytes are empty, so the result is whatever CommentHeader.getBytes returns, with no
        // block header.
        return super.concatArray(super.getBytes(), this.comment.getBytes());
    }

    public int getLength() {
        return this.comment.getLength();
    }

    public int getBlockType() {
        return MetadataBlock.BLOCK_TYPE_VORBIS_COMMENT;
    }

    public String toString() {
        String output = super.toString() + "\n";

        output += "   vendor string: " + this.comment.getVendorString() + "\n";
        output += "   comments: " + this.comment.count() + "\n";
        // Comments print by index, one per line, with no newline after the last, matching how Flac
        // joins block listings.
        for (int i = 0; i < this.comment.count(); i++) {
            output += "      comment[" + i + "]: " + this.comment.get(i);
            if (i < this.comment.count() - 1) output += "\n";
        }

        return output;
    }

}
