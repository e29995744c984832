package com.valnetia.jmdc.flac;

/**
 * This abstract class represents the basic METADATA block that prepends all METADATA block data. From here,
 * all subsequent block types inherit. The blocks and block types are modeled after the official FLAC
 * specification.
 */
public abstract class MetadataBlock {

    /**
     * The header is one byte holding the last flag and the type, then a 3-byte big-endian body
     * length.
     */
    public static final int HEADER_LENGTH = 4;
    public static final int BLOCK_TYPE_INVALID = -1;
    public static final int BLOCK_TYPE_STREAMINFO = 0;
    public static final int BLOCK_TYPE_PADDING = 1;
    public static final int BLOCK_TYPE_APPLICATION = 2;
    public static final int BLOCK_TYPE_SEEKTABLE = 3;
    public static final int BLOCK_TYPE_VORBIS_COMMENT = 4;
    public static final int BLOCK_TYPE_CUESHEET = 5;

    /**
     * Indexed by type code 0 to 5. toString indexes it directly, so a block reporting
     * BLOCK_TYPE_INVALID (-1) throws ArrayIndexOutOfBoundsException there.
     */
    private static final String BLOCK_TYPES[] = new String[] { "STREAMINFO", "PADDING", "APPLICATION",
            "SEEKTABLE", "VORBIS_COMMENT", "CUESHEET" };

    private boolean lastBlock = false;

    protected MetadataBlock(boolean last) {
        this.lastBlock = last;
    }

    /**
     * Returns a new array with array1 first, then array2; neither input is changed.
     */
    protected byte[] concatArray(byte[] array1, byte[] array2) {
        byte[] block = new byte[array1.length + array2.length];

        for (int i = 0; i < array1.length; i++) block[i] = array1[i];
        for (int i = 0; i < array2.length; i++) block[array1.length + i] = array2[i];

        return block;
    }


    // MASTER METHODS


    /**
     * Returns the length of the METADATA block (excluding the header)
     * @param header Bytes contained in header.
     * @return length of METADATA block (in bytes)
     */
    public static int getBlockLength(byte[] header) {
        // Masking reads each byte as unsigned, and header[0] is ignored. Bytes 00 01 00 give 256;
        // FF FF FF give 16777215.
        int length = ((header[1] < 0) ? (header[1] & 0xFF) << 16 : header[1] << 16);
        length += ((header[2] < 0) ? (header[2] & 0xFF) << 8 : header[2] << 8);
        length += ((header[3] < 0) ? header[3] & 0xFF : header[3]);

        return length;
    }

    /**
     * Factory method that returns the appropriate metadata block subclass.
     *
     * @param header Header bytes for block (first 4 bytes)
     * @param body Processed body bytes for this block
     * @return Subtype for this metadata block
     * @throws UnsupportedOperationException
     */
    public static MetadataBlock getInstance(byte[] header, byte[] body) throws UnsupportedOperationException {
        /* Get information for this block */
        boolean last = ((header[0] & 0x80) >> 7 == 1);
        // The high bit of the first byte is the last flag and the low seven bits the type. For
        // example, 0x84 is a Vorbis comment block that is last.
        int type = (header[0] & 0x7F);

        /* Return the initialized block */
        switch (type) {
            case BLOCK_TYPE_STREAMINFO:
                return new StreaminfoBlock(body, last);

            case BLOCK_TYPE_PADDING:
                return new PaddingBlock(body, last);

            case BLOCK_TYPE_APPLICATION:
                return new ApplicationBlock(body, last);

            case BLOCK_TYPE_SEEKTABLE:
                return new SeektableBlock(body, last);

            case BLOCK_TYPE_VORBIS_COMMENT:
                return new VorbisCommentBlock(body, last);

            case BLOCK_TYPE_CUESHEET:
                return new CuesheetBlock(body, last);

            default:
                // Type codes 6 to 127 are rejected here, and no block object is made for them.
                throw new UnsupportedOperationException("Block header type " + type + " is not supported.");
        }
    }

    /**
     * Return appropriate block type as listed by BLOCK_TYPES_* from this abstract class.
     * @return block type (see BLOCK_TYPE_* indicators)
     */
    public int getBlockType() {
        // Subclasses override this. The base value -1 has no entry in BLOCK_TYPES.
        return BLOCK_TYPE_INVALID;
    }

    /**
     * Returns true if this block is the last metadata block for the FLAC file, false otherwise.
     * @return Last metadata block indicator.
     */
    public boolean isLast() {
        return lastBlock;
    }


    /**
     * Body length without the header; the base class has no body.
     */
    public int getLength() {
        return 0;
    }

    /**
     * The base adds no header bytes, so subclasses that concatenate onto it produce body bytes
     * only.
     */
    public byte[] getBytes() {
        return new byte[0];
    }

    public String toString() {
        // Relies on getBlockType returning 0 to 5.
        String output = "   type: " + getBlockType() + " (" + BLOCK_TYPES[getBlockType()] + ")" + "\n";
        output += "   is last: " + isLast() + "\n";
        output += "   length: " + getLength();

        return output;
    }


}
