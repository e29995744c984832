/*
 * Joins the program's parts end to end. Each test writes a config into a temporary folder, builds
 * Playlists and the window on the Swing event thread, then drives them through simulated file
 * drops, header clicks and popup menu items, reading the table model and the log back. Table
 * refills and log lines arrive through invokeLater, and a drop's work may end on another thread,
 * so helpers drain the event queue and poll the log before any assertion.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import app.Config;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import playlist.Playlists;
import playlist.Song;

/**
 * The playlist program joined as app.Main joins it: a Config, its Playlists and the MainView.
 */
public class MainViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Config conf;
    Playlists lists;
    MainView view;
    File music;

    void start(final boolean copyfiles) throws Exception {
        music = new File(tmp.getRoot(), "music");
        final File properties = tmp.newFile("config.properties");
        // Config trims the names, so "One, Two" gives the lists "One" and "Two".
        Files.write(properties.toPath(), ("musicdir=" + music + "\ncopyfiles=" + copyfiles + "\nplaylists=One, Two\n").getBytes());
        conf = new Config(properties);
        lists = new Playlists(conf);
        // The window is built on the event thread, and its constructor queues a table refill,
        // which flush then waits for.
        SwingUtilities.invokeAndWait(() -> view = new MainView(lists, conf));
        flush();
    }

    @After
    public void close() throws Exception {
        // Disposing on the event thread closes the frame after each test.
        SwingUtilities.invokeAndWait(() -> view.dispose());
    }

    static void flush() throws Exception {
        // The second empty task also drains work queued while the first round ran, such as the
        // refill that updatePlaylist posts from a listener.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    File source(final String dir, final String name) throws Exception {
        // Each call copies a fixture from src/test/resources into tmp/<dir>/<name>, creating the
        // folders first.
        final File file = new File(tmp.getRoot(), dir + "/" + name);
        file.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/" + name).toPath(), file.toPath());
        return file;
    }

    /** Drops the files on the table through its drop target and waits for the drop's summary. */
    void drop(final File... files) throws Exception {
        // send returns once the drop handler has run on the event thread; the summary may still
        // come later.
        send(files);
        await(1);
    }

    void send(final File... files) throws Exception {
        final DropTarget target = view.table.getDropTarget();
        final Transferable transferable = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { DataFlavor.javaFileListFlavor };
            }
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }
            public Object getTransferData(final DataFlavor flavor) {
                return Arrays.asList(files);
            }
        };
        // The subclass answers from the given transferable and turns acceptDrop and dropComplete
        // into no-ops, so the drop runs through the table's real drop target without a native drag
        // session.
        SwingUtilities.invokeAndWait(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(),
                new Point(5, 5), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable() {
                return transferable;
            }
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return transferable.isDataFlavorSupported(flavor);
            }
            public void acceptDrop(final int action) { }
            public void dropComplete(final boolean success) { }
        }));
    }

    /** Waits until the log holds the given number of drop summaries. */
    void await(final int summaries) throws Exception {
        // Splitting with limit -1 keeps the trailing empty piece, so the piece count is the number
        // of "Error(s)." lines plus one; a log ending "0 Error(s).\n" gives 2 pieces and stops
        // await(1). It polls for at most 200 × 50 ms = 10 s.
        for (int i = 0; i < 200 && view.logArea.getText().split("Error\\(s\\)\\.", -1).length <= summaries; i++) {
            Thread.sleep(50);
        }
        // The table refill follows the summary, so the queue is drained before reading the model.
        flush();
    }

    List<String> column(final int col) {
        final List<String> values = new ArrayList<String>();
        for (int row = 0; row < view.model.getRowCount(); row++) {
            // Prefixing "" turns the row number and every other cell into text.
            values.add("" + view.model.getValueAt(row, col));
        }
        return values;
    }

    void addSongs(final String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            // Songs are copied into the music folder itself and added straight to list One,
            // skipping the drop path.
            lists.addFile(source("music", names[i]), 0, null);
        }
        // updatePlaylist saves the lists too, so the .m3u files match the table afterwards.
        view.updatePlaylist();
        flush();
    }

    @Test
    public void startShowsTheConfiguredLists() throws Exception {
        start(false);
        SwingUtilities.invokeAndWait(() -> view.setVisible(true));
        assertTrue(view.isShowing());
        assertEquals(2, view.listBox.getItemCount());
        assertEquals("One", view.listBox.getItemAt(0));
        assertEquals("Two", view.listBox.getItemAt(1));
        assertEquals(0, view.model.getRowCount());
        // The window's first updatePlaylist saves every list, so the file exists even though the
        // list is empty.
        assertTrue(new File(music, "One.m3u").exists());
    }

    @Test
    public void droppedSongsAreCopiedAndListed() throws Exception {
        start(false);
        drop(source("in", "song.flac"), source("in", "song.mp3"), source("in", "song.ogg"), source("in", "song.wav"),
                tmp.newFile("notes.txt"));
        // The songs lie outside the music folder, so they are copied into it even with copyfiles
        // off.
        assertTrue(new File(music, "song.flac").isFile() && new File(music, "song.wav").isFile());
        assertFalse(new File(music, "notes.txt").exists());
        assertEquals(List.of("Alpha", "Gamma", "Delta", ""), column(1));
        // The untagged WAV falls back to its file name as title, and gets "" for artist and album.
        assertEquals(List.of("First Song", "Mp3 Song", "Another Ogg", "song.wav"), column(2));
        assertEquals(List.of("Ones", "Twos", "Zeds", ""), column(3));
        assertEquals(List.of("00:01", "00:00", "00:01", "00:00"), column(4));
        assertEquals(new File(music, "song.ogg").getPath(), column(5).get(2));
        final String log = view.logArea.getText();
        assertTrue(log.contains("Not a MP3/OGG/WAV/FLAC File. notes.txt\n"));
        // The refused text file gets its own log line, yet the summary counts it as neither added
        // nor an error.
        assertTrue(log.endsWith("Added 4 File(s).\n0 Error(s).\n"));
    }

    @Test(timeout = 30000)
    public void secondDropWhileTheFirstRunsGoesToItsOwnList() throws Exception {
        start(false);
        // The first drop waits while reading the linked pipe, until the pipe is opened for writing.
        final File slow = new File(tmp.getRoot(), "slow.flac");
        // mkfifo makes a named pipe, so this test needs a system that has that command.
        new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor();
        // Sent without waiting, so this drop is still running when the next one is made.
        send(slow, source("in", "song.ogg"));
        SwingUtilities.invokeAndWait(() -> view.listBox.setSelectedIndex(1));
        drop(source("in", "song.mp3"));
        // Opening and closing the pipe for writing lets the blocked read finish with no data,
        // which makes slow.flac fail.
        new FileOutputStream(slow).close();
        // Both summaries are waited for; the first drop's summary, one added and one error, is now
        // the last one in the log.
        await(2);
        assertEquals(List.of("Mp3 Song"), column(2));
        assertTrue(view.logArea.getText().endsWith("Added 1 File(s).\n1 Error(s).\n"));
        SwingUtilities.invokeAndWait(() -> view.listBox.setSelectedIndex(0));
        flush();
        // The song from the first drop landed in list One, the list chosen when it was dropped.
        assertEquals(List.of("Another Ogg"), column(2));
    }

    @Test
    public void droppedFolderIsLinkedAndMusicFileAddedInPlace() throws Exception {
        start(false);
        source("album", "song.flac");
        source("album/cd2", "song.ogg");
        Files.write(new File(tmp.getRoot(), "album/cover.txt").toPath(), "cover".getBytes());
        // song.mp3 already lies in the music folder, so it is added in place rather than copied.
        drop(source("music", "song.mp3"), new File(tmp.getRoot(), "album"));
        assertTrue(Files.isSymbolicLink(new File(music, "linkto-album").toPath()));
        // Folder contents follow the sorted walk in addFile: "cd2" comes before "song.flac", and
        // cover.txt is skipped.
        assertEquals(List.of(new File(music, "song.mp3").getPath(), new File(music, "linkto-album/cd2/song.ogg").getPath(),
                new File(music, "linkto-album/song.flac").getPath()), column(5));
        assertTrue(view.logArea.getText().endsWith("Added 3 File(s).\n0 Error(s).\n"));
    }

    @Test
    public void droppedFolderIsCopiedWhenConfigured() throws Exception {
        start(true);
        source("album", "song.flac");
        drop(new File(tmp.getRoot(), "album"));
        final File copy = new File(music, "album/song.flac");
        // With copyfiles on, the folder is copied under its own name as a real directory, not a
        // link.
        assertTrue(copy.isFile() && !Files.isSymbolicLink(copy.getParentFile().toPath()));
        assertEquals(List.of(copy.getPath()), column(5));
    }

    @Test
    public void headerClickSortsByThatColumn() throws Exception {
        start(false);
        addSongs("song.wav", "song.ogg", "song.flac", "song.mp3");
        final JTableHeader header = view.table.getTableHeader();
        // From Path back to Artist, each column is out of order before its header is clicked.
        for (int col = 5; col >= 1; col--) {
            final List<String> sorted = new ArrayList<String>(column(col));
            // The expected order is case-insensitive, which is what a header click must produce.
            sorted.sort(String.CASE_INSENSITIVE_ORDER);
            assertNotEquals(sorted, column(col));
            // Clicking 5 pixels inside the column's header cell picks that column.
            final int x = header.getHeaderRect(col).x + 5;
            SwingUtilities.invokeAndWait(() -> header.dispatchEvent(
                    new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, 0, x, 5, 1, false)));
            flush();
            assertEquals(sorted, column(col));
        }
    }

    @Test
    public void selectedSongsAreCopiedAndMovedToAnotherList() throws Exception {
        start(false);
        addSongs("song.flac", "song.mp3", "song.ogg");
        // Component 0 of the popup is "Copy to" and component 1 is "Move to"; item 1 in each names
        // list Two.
        final JMenu copyTo = (JMenu) view.table.getComponentPopupMenu().getComponent(0);
        final JMenu moveTo = (JMenu) view.table.getComponentPopupMenu().getComponent(1);
        SwingUtilities.invokeAndWait(() -> {
            view.table.setRowSelectionInterval(0, 0);
            copyTo.getItem(1).doClick();
        });
        flush();
        SwingUtilities.invokeAndWait(() -> {
            view.table.setRowSelectionInterval(1, 2);
            // Rows 1 and 2 are appended to Two after the copied row, keeping their order, and are
            // taken out of One.
            moveTo.getItem(1).doClick();
        });
        flush();
        assertEquals(List.of("First Song"), column(2));
        SwingUtilities.invokeAndWait(() -> view.listBox.setSelectedIndex(1));
        flush();
        assertEquals(List.of("First Song", "Mp3 Song", "Another Ogg"), column(2));
    }

    @Test
    public void listsComeBackAfterRestart() throws Exception {
        start(false);
        addSongs("song.ogg", "song.flac", "song.mp3");
        final List<String> paths = column(5);
        // A second Playlists built from the same config reads back the .m3u files that
        // updatePlaylist saved.
        final Playlists restarted = new Playlists(conf);
        final List<String> loaded = new ArrayList<String>();
        for (int i = 0; i < restarted.getPlaylist(0).size(); i++) {
            loaded.add(((Song) restarted.getPlaylist(0).get(i)).getPath());
        }
        assertEquals(paths, loaded);
        // List Two was saved empty, so it loads with no songs.
        assertEquals(0, restarted.getPlaylist(1).size());
    }

    @Test
    public void refusedAndUnreadableFilesAddErrorLines() throws Exception {
        start(false);
        final File text = tmp.newFile("notes.txt");
        final File broken = tmp.newFile("broken.flac");
        Files.write(broken.toPath(), "not a flac".getBytes());
        List<String> sum = lists.addFile(text, 0, null);
        // Passing the first summary into the second call adds the new error line to the same list.
        sum = lists.addFile(broken, 0, sum);
        assertEquals(List.of("0", "Error at File: " + text + " (Not a MP3/OGG/WAV/FLAC File.)",
                "Error at File: " + broken + " (File is not a valid FLAC file.)"), sum);
        assertEquals(0, lists.getPlaylist(0).size());
    }
}
