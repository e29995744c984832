package com.valnetia.jmdc;

import com.valnetia.jmdc.flac.MetadataBlock;
import com.valnetia.jmdc.flac.StreaminfoBlock;
import com.valnetia.jmdc.flac.VorbisCommentBlock;
import com.valnetia.jmdc.vorbis.CommentHeader;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class to encapsulate the FLAC file header details.
 * 
 * @see MetadataBlock
 */
public class Flac implements MetadataContainer {

    private static final long serialVersionUID = -3693484400678083474L;
    /**
     * The four marker bytes that open every FLAC file. isType compares against them, and
     * parseHeaders skips exactly this many bytes before the first block header.
     */
    private static final byte[] FLAC_IDENTIFIER = new byte[] { (byte)0x66, (byte)0x4C, (byte)0x61, (byte)0x43 }; // "fLaC"

    /**
     * Blocks are kept in file order. getHeader returns the first match, so a later block of the
     * same type is reachable only through getHeaders.
     */
    private Vector headers = new Vector();
    /**
     * Filled by validateVorbis on first success. It stays null when the file has no Vorbis comment
     * block, and then the lookup repeats on every call.
     */
    private VorbisCommentBlock vorbisComment = null;
    private File _file = null;


    /**
     * Reads metadata blocks in file order. Each one is a 4-byte header whose last three bytes give
     * the body length, followed by that body.
     */
    private void parseHeaders() throws IOException {
        byte[] header = new byte[MetadataBlock.HEADER_LENGTH];
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(_file);
            fis.skip(FLAC_IDENTIFIER.length);  // Skip FLAC identifer.

            MetadataBlock mb;
            // The loop stops after a block with the last flag is stored, or with EOFException when
            // the file ends before it. getInstance throws UnsupportedOperationException for type
            // codes above 5. Either leaves the constructor, and the file is closed.
            do {
                // Read first 4 bytes for header information.
                if (fis.read(header) != header.length) throw new EOFException("Metadata ends before the last block.");

                // Read rest of block based on length from header.
                byte[] body = new byte[MetadataBlock.getBlockLength(header)];
                if (fis.read(body) != body.length) throw new EOFException("Metadata ends before the last block.");

                // Initialize metadata block.
                mb = MetadataBlock.getInstance(header, body);
                headers.add(mb);
            } while (mb.isLast() == false);  // Continue if we're not at the last block.
        } finally {
            // Close input file.
            if (fis != null) fis.close();
        }
    }

    /**
     * A file shorter than four bytes leaves zeros in the unread part of the buffer, so it fails
     * the comparison.
     */
    private boolean isType() throws FileNotFoundException, IOException {
        FileInputStream fis = new FileInputStream(_file);
        byte[] buffer = new byte[FLAC_IDENTIFIER.length];
        fis.read(buffer, 0, FLAC_IDENTIFIER.length);
        fis.close();
        if (buffer[0] == Flac.FLAC_IDENTIFIER[0] && buffer[1] == Flac.FLAC_IDENTIFIER[1] &&
            buffer[2] == Flac.FLAC_IDENTIFIER[2] && buffer[3] == Flac.FLAC_IDENTIFIER[3])
            return true;
        else return false;
    }

    /**
     * Construct object instance for the FLAC file that has the given path/filename parameter.
     * @param flacFile Name (path plus filename) for FLAC file.
     * @throws MetadataException
     * @throws FileNotFoundException
     * @throws IOException
     */
    public Flac(String flacFile) throws MetadataException, FileNotFoundException, IOException {
        // The file is opened twice: once to check the marker, then again to read the blocks. A
        // missing file raises FileNotFoundException from isType.
        this._file = new File(flacFile);
        if (this.isType()) {
            this.parseHeaders();
        } else throw new MetadataException("File is not a valid FLAC file.");
    }

    // METADATA HEADER RETRIEVEL


    /**
     * Returns an untyped Object array of the headers contained in this object.
     * @return All headers for this Flac instance.
     */
    public Object[] getHeaders() {
        // Each call returns a new array in file order.
        return headers.toArray();
    }

    /**
     * Returns the specified type header block.
     * @param blockType Type of header block requested.
     * @return null if there are no headers of the requested block type.
     * @see MetadataBlock
     */
    public MetadataBlock getHeader(int blockType) {
        // Linear scan that returns the first block of the given type, or null.
        Enumeration e = headers.elements();
        while (e.hasMoreElements()) {
            MetadataBlock block = (MetadataBlock)e.nextElement();
            if (block.getBlockType() == blockType) return block;
        }
        return null;
    }


    // VORBIS COMMENTS DATA RETRIEVAL

    private boolean validateVorbis() {
        // Once a block is found it is cached, and later calls skip the scan.
        if (vorbisComment == null)
            vorbisComment = (VorbisCommentBlock)getHeader(MetadataBlock.BLOCK_TYPE_VORBIS_COMMENT);

        return (vorbisComment != null);
    }

    /**
     * Returns the album name property from the Vorbis Comments header block.
     * @return null if info doesn't exist.
     */
    public String getAlbum() {
        if (validateVorbis())
            return vorbisComment.getVorbisCommentHeader().getValue(CommentHeader.ALBUM);
        else return null;
    }

    /**
     * Returns the artist property from the Vorbis Comments header block.
     * @return null if info doesn't exist.
     */
    public String getArtist() {
        if (validateVorbis())
            return vorbisComment.getVorbisCommentHeader().getValue(CommentHeader.ARTIST);
        else return null;
    }

    /**
     * Returns the genre property from the Vorbis Comments header block.
     * @return null if info doesn't exist.
     */
    public String getGenre() {
        if (validateVorbis())
            return vorbisComment.getVorbisCommentHeader().getValue(CommentHeader.GENRE);
        else return null;
    }

    /**
     * Returns the title property from the Vorbis Comments header block.
     * @return null if info doesn't exist.
     */
    public String getTitle() {
        if (validateVorbis())
            return vorbisComment.getVorbisCommentHeader().getValue(CommentHeader.TITLE);
        else return null;
    }

    /**
     * Returns the tracknumber property from the Vorbis Comments header block.
     * @return null if info doesn't exist.
     */
    public String getTracknumber() {
        if (validateVorbis())
            return vorbisComment.getVorbisCommentHeader().getValue(CommentHeader.TRACKNUMBER);
        else return null;
    }


    // STREAMINFO DATA RETRIEVAL


    /**
     * Returns the average bitrate (in kbps) of the FLAC file.
     * @return bitrate is approximated
     */
    public double getBitRate() {
        // This and the other STREAMINFO getters throw NullPointerException when the file has no
        // STREAMINFO block. The product is int arithmetic: 44100 Hz, 2 channels and 16 bits give
        // 1411200 / 1000 = 1411 before widening to double.
        StreaminfoBlock sib = (StreaminfoBlock)this.getHeader(MetadataBlock.BLOCK_TYPE_STREAMINFO);

        return (sib.getSampleRate() * sib.getNumberOfChannels() * sib.getBitsPerSample() / 1000);
    }

    /**
     * Returns the number of channels in the FLAC file.
     * @return Number of channels
     */
    public int getChannels() {
        return ((StreaminfoBlock)this.getHeader(MetadataBlock.BLOCK_TYPE_STREAMINFO)).getNumberOfChannels();
    }

    /**
     * Returns the length (in seconds) of the FLAC file.
     * @return Length (in seconds) of the FLAC file.
     */
    public long getLength() {
        StreaminfoBlock sib = (StreaminfoBlock)this.getHeader(MetadataBlock.BLOCK_TYPE_STREAMINFO);

        // Integer division truncates to whole seconds: 10000000 samples at 44100 Hz gives 226. A
        // sample rate of zero throws ArithmeticException.
        return (sib.getTotalNumberOfSamples() / sib.getSampleRate());
    }

    /**
     * Returns the sample rate (inHz) of the FLAC file.
     *
     * @return Sample rate (in Hz) of the FLAC file.
     */
    public int getSampleRate() {
        return ((StreaminfoBlock)this.getHeader(MetadataBlock.BLOCK_TYPE_STREAMINFO)).getSampleRate();
    }

    /**
     * Returns the sample size (in bits) of the FLAC file.  This is the length of an individual sample (eg. 16 bits)
     * @return bits per sample within the FLAC file.
     */
    public int getSampleSize() {
        return ((StreaminfoBlock)this.getHeader(MetadataBlock.BLOCK_TYPE_STREAMINFO)).getBitsPerSample();
    }


    /**
     * A fixed value that does not depend on the file content.
     */
    public String getMimeType() {
        return "audio/x-flac";
    }

    /**
     * Returns a String description of the FLAC metadata (header) details.
     * @return A human-readable FLAC description, e.g. for dumping into a report.
     */
    public String toString() {
        // Blocks are numbered from 0 and separated by a newline, with no trailing newline.
        String output = new String();
        Object[] o = this.getHeaders();

        for (int i = 0; i < o.length; i++) {
            output += "METADATA block #" + i + "\n";
            output += o[i].toString();
            if (i < o.length - 1) output += "\n";
        }

        return output;
    }


    /**
     * Prints the block dump for the path in args[0]. A missing argument raises
     * ArrayIndexOutOfBoundsException, which is caught and printed here.
     */
    public static void main(String[] args) {
        try {
            Flac ff = new Flac(args[0]);
            System.out.println(ff.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
