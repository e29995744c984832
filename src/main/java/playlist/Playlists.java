/*
 * Keeps the configured song lists in memory, loads each one at construction from its .m3u file and
 * writes them all back in save. Loading feeds every path line through addFile, which calls
 * readSong to read the tags into a Song. Copy, move and the sort methods change the in-memory
 * Vectors in place, and nothing reaches disk until save runs. Lists are addressed by their index
 * in the config's name order, except that copy and move find the target list by its name.
 */
package playlist;

import app.Config;

import com.valnetia.jmdc.Flac;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

/**
 * The named lists of songs, in the order of the config. Each list is kept in the music directory
 * as <name>.m3u, one absolute path a line.
 */
public class Playlists {

    /**
     * Kept so that every save asks for the music folder again; getMusicDir creates it when it is
     * missing.
     */
    Config conf;
    /**
     * Index i of names and index i of lists always refer to the same list.
     */
    String[] names;
    /**
     * Holds one Vector of Song per name, in the same order as names.
     */
    Vector lists = new Vector();

    public Playlists(final Config conf) {
        this.conf = conf;
        names = conf.getPlaylists();
        // An empty Vector is added for every name, even when there is no file to load, so the
        // indexes of names and lists stay aligned.
        for (int i = 0; i < names.length; i++) {
            lists.add(new Vector());
            final File m3u = new File(conf.getMusicDir(), names[i] + ".m3u");
            if (m3u.exists()) {
                try {
                    final BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(m3u), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // Blank lines and lines starting with "#", such as m3u directives, are
                        // skipped; other lines are used as paths exactly as written.
                        if (!line.trim().equals("") && !line.startsWith("#")) {
                            // Passing null gives each line its own summary, which is thrown away,
                            // so a line whose file is gone or unreadable is left out of the list
                            // without a message and is missing from the next save.
                            addFile(new File(line), i, null);
                        }
                    }
                    in.close();
                } catch (final IOException ex) {
                    // The list keeps the songs that were read before the error.
                    Logger.getLogger(Playlists.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index outside 0 to names.length - 1.
     */
    public Vector getPlaylist(final int list) {
        return (Vector) lists.get(list);
    }

    /**
     * Writes every list to its .m3u file.
     */
    public synchronized void save() {
        for (int i = 0; i < names.length; i++) {
            try {
                // Opening a PrintWriter on a File truncates it, so each list's file is rewritten
                // from scratch, and an empty list leaves an empty file.
                final PrintWriter out = new PrintWriter(new File(conf.getMusicDir(), names[i] + ".m3u"), "UTF-8");
                // The loop walks a copy taken by toArray, not the live Vector.
                final Object[] songs = getPlaylist(i).toArray();
                for (int j = 0; j < songs.length; j++) {
                    // Only the absolute path is written, which is the one form the constructor
                    // reads back.
                    out.println(((Song) songs[j]).getPath());
                }
                out.close();
            } catch (final IOException ex) {
                // A failure is logged and the loop goes on, so the other lists are still written.
                Logger.getLogger(Playlists.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    public void sortPlaylistByPath(final int list) {
        // Collections.sort is stable, so songs with equal keys keep their current relative order.
        Collections.sort(getPlaylist(list), new SongComparator(0));
    }

    public void sortPlaylistByTitle(final int list) {
        Collections.sort(getPlaylist(list), new SongComparator(1));
    }

    public void sortPlaylistByArtist(final int list) {
        Collections.sort(getPlaylist(list), new SongComparator(2));
    }

    public void sortPlaylistByAlbum(final int list) {
        Collections.sort(getPlaylist(list), new SongComparator(3));
    }

    public void sortPlaylistByTime(final int list) {
        Collections.sort(getPlaylist(list), new SongComparator(4));
    }

    /**
     * Appends the songs at the given rows of fromList to the list named toList.
     */
    public void copySongs(final int[] rows, final int fromList, final String toList) {
        final Vector from = getPlaylist(fromList);
        // indexOf gives -1 for a name that is not configured, and getPlaylist(-1) then throws. The
        // same Song objects are appended, so both lists hold shared references.
        final Vector to = getPlaylist(Arrays.asList(names).indexOf(toList));
        for (int i = 0; i < rows.length; i++) {
            to.add(from.get(rows[i]));
        }
    }

    /**
     * Like copySongs, then takes the songs out of fromList.
     */
    public void moveSongs(final int[] rows, final int fromList, final String toList) {
        copySongs(rows, fromList, toList);
        // The clone leaves the caller's array in its original order.
        final int[] sorted = rows.clone();
        Arrays.sort(sorted);
        // Removing from the highest row down keeps the lower row numbers valid: for rows {1, 2},
        // row 2 goes first, then row 1.
        for (int i = sorted.length - 1; i >= 0; i--) {
            // An int argument selects Vector.remove(int index), not remove(Object).
            getPlaylist(fromList).remove(sorted[i]);
        }
    }

    /**
     * Adds a song file, or every MP3/OGG/WAV/FLAC file in a folder, to the list. The returned list
     * holds the number of files added at index 0 and one error line a failure after it.
     */
    public List<String> addFile(final File file, final int toList, List<String> sumList) {
        if (sumList == null) {
            // Index 0 holds the running count as text; recursive calls share this same list.
            sumList = new Vector<String>();
            sumList.add("0");
        }
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            // Files are added in File's natural path order, so in a folder, "cd2" sorts before
            // "song.flac" and its songs come first.
            Arrays.sort(files);
            for (int i = 0; i < files.length; i++) {
                // Inside a folder, files that are not songs are skipped without an error line,
                // whereas a single file passed in directly reaches readSong and gets one.
                if (files[i].isDirectory() || isSongFile(files[i])) {
                    addFile(files[i], toList, sumList);
                }
            }
            // The folder itself is never counted.
            return sumList;
        }
        try {
            getPlaylist(toList).add(readSong(file));
            // The count is parsed, raised by one and stored back, so "3" becomes "4".
            sumList.set(0, "" + (Integer.parseInt(sumList.get(0)) + 1));
        } catch (final Exception ex) {
            // Any exception, including a refused extension, becomes an "Error at File: <path>
            // (<message>)" line, and the count is left unchanged.
            sumList.add("Error at File: " + file + " (" + ex.getMessage() + ")");
        }
        return sumList;
    }

    private boolean isSongFile(final File file) {
        // Upper-casing makes the check case-insensitive, so "a.Mp3" matches; only the name's
        // ending is checked, never the content.
        final String ext = file.getName().toUpperCase();
        return ext.endsWith(".MP3") || ext.endsWith(".OGG") || ext.endsWith(".WAV") || ext.endsWith(".FLAC");
    }

    /**
     * Reads a FLAC file with Flac, the other formats with jaudiotagger.
     */
    private Song readSong(final File file) throws Exception {
        String title = null, artist = null, album = null;
        int seconds;
        if (!isSongFile(file)) {
            throw new IOException("Not a MP3/OGG/WAV/FLAC File.");
        } else if (file.getName().toUpperCase().endsWith(".FLAC")) {
            // The test for Flac expects getLength to be whole seconds, for example 1 for 8000
            // samples at 8000 Hz.
            final Flac flac = new Flac(file.getPath());
            title = flac.getTitle();
            artist = flac.getArtist();
            album = flac.getAlbum();
            seconds = (int) flac.getLength();
        } else {
            final AudioFile audio = AudioFileIO.read(file);
            final Tag tag = audio.getTag();
            // A file may have no tag; title, artist and album then stay null and are defaulted
            // below.
            if (tag != null) {
                title = tag.getFirst(FieldKey.TITLE);
                artist = tag.getFirst(FieldKey.ARTIST);
                album = tag.getFirst(FieldKey.ALBUM);
            }
            // jaudiotagger reports the track length in seconds.
            seconds = audio.getAudioHeader().getTrackLength();
        }
        // For an untagged song.wav, the title becomes "song.wav".
        if (title == null || title.equals("")) {
            title = file.getName();
        }
        // The absolute path makes the saved lines independent of the working directory; a missing
        // artist or album becomes "".
        return new Song(file.getAbsolutePath(), title, artist == null ? "" : artist, album == null ? "" : album, seconds);
    }
}
