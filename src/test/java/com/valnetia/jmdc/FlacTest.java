/*
 * Checks the Flac reader against a small fixture: the text dump of its metadata blocks, its
 * rejection of non-FLAC and cut-short input, the tag and stream getters, and an edited Vorbis
 * comment header turned into bytes and parsed again. One test patches the bytes of a copy to check
 * that seek point fields too large for an int are printed in full.
 */
package com.valnetia.jmdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valnetia.jmdc.flac.MetadataBlock;
import com.valnetia.jmdc.flac.VorbisCommentBlock;
import com.valnetia.jmdc.vorbis.CommentHeader;

import java.io.EOFException;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * song.flac: 1 s of 8000 Hz, mono, 16 bit, with a seek table, a Vorbis comment of ARTIST=Alpha,
 * TITLE=First Song, ALBUM=Ones, ARTIST=Beta, GENRE=Rock, TRACKNUMBER=3, and 64 bytes of padding.
 */
public class FlacTest {

    /**
     * The path is relative, so the tests must run from the project folder.
     */
    static final String SONG = "src/test/resources/song.flac";

    @Test
    public void dumpShowsEveryBlock() throws Exception {
        final String dump = new Flac(SONG).toString();
        // STREAMINFO is the first block and its length is 34 bytes, as the FLAC format fixes.
        assertTrue(dump.startsWith("METADATA block #0\n   type: 0 (STREAMINFO)\n   is last: false\n   length: 34\n"));
        // 8000 total samples at 8000 Hz is the fixture's one second.
        assertTrue(dump.contains("   sample rate: 8000 Hz\n   channels: 1\n   bits per sample: 16\n   total samples: 8000\n"));
        assertTrue(dump.contains("METADATA block #1\n   type: 3 (SEEKTABLE)"));
        assertTrue(dump.contains("      point 0: sample_number=0, stream_offset=0, frame_sample=4096\n"));
        assertTrue(dump.contains("METADATA block #2\n   type: 4 (VORBIS_COMMENT)"));
        assertTrue(dump.contains("   comments: 6\n      comment[0]: ARTIST=Alpha\n      comment[1]: TITLE=First Song\n"));
        // PADDING is the block carrying the last flag, and the dump has no newline after its final
        // line.
        assertTrue(dump.endsWith("METADATA block #3\n   type: 1 (PADDING)\n   is last: true\n   length: 64"));

        // The seek point at bytes 46 to 63, moved past 2^32 samples and a 6 GB offset.
        final byte[] data = Files.readAllBytes(new File(SONG).toPath());
        // Bytes 0 to 3 are the fLaC marker, 4 to 41 the STREAMINFO header and body, and 42 to 45
        // the seek table header. The point's big-endian 8-byte sample number therefore spans 46 to
        // 53, and byte 49 is its fourth byte, worth 2^32 = 4294967296.
        data[49] = 1;
        // The offset spans 54 to 61: byte 57 adds 2^32 and byte 58's 0x80 adds 2^31, so the offset
        // is 4294967296 + 2147483648 = 6442450944.
        data[57] = 1;
        data[58] = (byte) 0x80;
        // The patched bytes go to a temporary copy, leaving the fixture unchanged.
        final File big = File.createTempFile("big", ".flac");
        big.deleteOnExit();
        Files.write(big.toPath(), data);
        // Both values exceed the int range, so they must be read and printed as 64-bit numbers.
        assertTrue(new Flac(big.getPath()).toString().contains("point 0: sample_number=4294967296, stream_offset=6442450944,"));
    }

    /**
     * The timeout turns a read that never returns into a failure instead of a hang.
     */
    @Test(timeout = 10000)
    public void fileThatIsNotFlacOrIsCutShortIsRejected() throws Exception {
        final File text = File.createTempFile("notflac", ".flac");
        text.deleteOnExit();
        // The text lacks the fLaC marker, so it is refused before any block is read.
        Files.write(text.toPath(), "just some text".getBytes());
        try {
            new Flac(text.getPath());
            fail();
        } catch (final MetadataException e) {
            assertEquals("File is not a valid FLAC file.", e.getMessage());
        }
        // Cut inside the seek table, before the block with the last flag.
        Files.write(text.toPath(), Arrays.copyOf(Files.readAllBytes(new File(SONG).toPath()), 60));
        try {
            new Flac(text.getPath());
            fail();
        } catch (final EOFException e) {
            assertEquals("Metadata ends before the last block.", e.getMessage());
        }
    }

    @Test
    public void gettersMatchTheFile() throws Exception {
        final Flac flac = new Flac(SONG);
        // ARTIST appears twice in the fixture, and the getter gives the first value.
        assertEquals("Alpha", flac.getArtist());
        assertEquals("First Song", flac.getTitle());
        assertEquals("Ones", flac.getAlbum());
        assertEquals("Rock", flac.getGenre());
        assertEquals("3", flac.getTracknumber());
        assertEquals(1, flac.getChannels());
        assertEquals(8000, flac.getSampleRate());
        assertEquals(16, flac.getSampleSize());
        assertEquals(1, flac.getLength());
        // 8000 Hz × 16 bits × 1 channel = 128000 bits per second, reported as 128.0.
        assertEquals(128.0, flac.getBitRate(), 0);
    }

    @Test
    public void editedCommentHeaderParsesBack() throws Exception {
        final CommentHeader header = ((VorbisCommentBlock) new Flac(SONG)
                .getHeader(MetadataBlock.BLOCK_TYPE_VORBIS_COMMENT)).getVorbisCommentHeader();
        // The two ARTIST values come back in file order.
        assertEquals(List.of("Alpha", "Beta"), Collections.list(header.values("ARTIST")));

        // The non-ASCII letter checks that the value survives getBytes and parsing as UTF-8.
        header.set("GENRE", "Jazz and m\u00e1s");
        header.set("TITLE", "Second Song", 1);
        header.add("ARTIST", "Gamma");
        header.add("COMMENT", "hi");
        final CommentHeader parsed = new CommentHeader(header.getBytes());
        assertEquals("reference libFLAC 1.4.2 20221022", parsed.getVendorString());
        final List<String> entries = new ArrayList<String>();
        for (int i = 0; i < parsed.count(); i++) {
            entries.add(parsed.get(i));
        }
        // The expected order shows that GENRE and TITLE were changed in place, Gamma landed first,
        // ahead of Alpha, and the new COMMENT field went to the end.
        assertEquals(List.of("ARTIST=Gamma", "ARTIST=Alpha", "TITLE=Second Song", "ALBUM=Ones", "ARTIST=Beta",
                "GENRE=Jazz and m\u00e1s", "TRACKNUMBER=3", "COMMENT=hi"), entries);
    }
}
