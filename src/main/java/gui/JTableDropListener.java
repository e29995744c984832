/*
 * Handles files dropped onto the playlist table by adding them to the configured music directory
 * and to the playlist selected at drop time. Each drop runs on its own thread through run and
 * filesDroppedThread. Files already inside the music directory are added in place, an existing
 * file of the same name is reused, and other files are copied or linked. A summary list returned
 * by the playlist code is passed through each add and logged at the end.
 */
package gui;

import app.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.iharder.dnd.FileDrop;

import playlist.Playlists;

public class JTableDropListener implements FileDrop.Listener, Runnable {

    Playlists lists;
    MainView f;
    Config conf;
    /**
     * Captured when the files are dropped, so changing the selection while a drop runs does not
     * redirect it.
     */
    int toList;
    File[] files;
    /**
     * Null until the first add; the summary below logs element 0 as the added count and every
     * later element as an error line.
     */
    List<String> sumList;
    public JTableDropListener(final Playlists lists, final MainView f, final Config conf) {
        super();
        this.lists = lists;
        this.f = f;
        this.conf = conf;
    }

    @Override
    public void filesDropped(final File[] files) {
        // Each drop gets its own listener, so a second drop before the first finishes keeps its
        // own files, target list and summary.
        final JTableDropListener drop = new JTableDropListener(lists, f, conf);
        drop.files = files;
        drop.toList = f.getSelectetList();
        final Thread thdrop = new Thread(drop);
        thdrop.start();
    }

    public void filesDroppedThread(final File[] files) {
        sumList = null;
        for (int i = 0; i < files.length; i++) {
            try {
                final File newfile = files[i];
                System.out.println(newfile.getCanonicalFile());
                final File dest = conf.getMusicDir();
                // The music directory and files inside it are added in place. The match ignores
                // case.
                if ((newfile.getPath() + File.separator).toLowerCase().startsWith(dest.getPath().toLowerCase() + File.separator)) {
                    sumList = lists.addFile(files[i], toList, sumList);
                } else {
                    // Only the top-level name is kept, so a dropped folder lands as a folder of
                    // the same name in the music directory.
                    final File destf = new File(conf.getMusicDir() + "/" + files[i].getName());
                    // An existing regular file is added as it is; an existing directory of the
                    // same name falls through to copy or link.
                    if (!destf.isDirectory() && destf.exists()) {
                        f.log("Destination file already exist: " + destf);
                        sumList = lists.addFile(destf, toList, sumList);
                    } else {
                        // A single file is always copied; a dropped directory is copied only when
                        // copying is configured, otherwise it is linked.
                        if (conf.isCopyfiles() | files[i].isFile()) {
                            copyAddFiles(files[i].getPath(), destf.getPath());
                        } else {
                            // The link sits next to where a copy would go, with a "linkto-"
                            // prefix; if creating it fails, the error is logged and the link path
                            // is still handed to addFile.
                            final String linkname = destf.getParentFile() + "/linkto-" + destf.getName();
                            System.out.println(linkname);
                            try {
                                conf.getJLink().createlink(linkname, files[i].getPath());
                            } catch (final Exception e1) {
                                Logger.getLogger(JTableDropListener.class.getName()).log(Level.INFO, null, e1);
                            }
                            sumList = lists.addFile(new File(linkname), toList, sumList);
                        }
                    }
                }
            } catch (final IOException ex) {
                Logger.getLogger(JTableDropListener.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        if (sumList != null) {
            f.log("Summary:");
            int i;
            // With sumList ["3", "err a"], this logs "err a", then "Added 3 File(s)." and, since i
            // ends at 2, "1 Error(s).".
            for (i = 1; i < sumList.size(); i++) {
                f.log(sumList.get(i));
            }
            f.log("Added " + sumList.get(0) + " File(s).");
            f.log("" + (i - 1) + " Error(s).");
            f.updatePlaylist();
        }
    }

    /**
     * Mirrors directories with mkdirs and recurses into each child; plain files are copied only
     * when they are MP3, OGG, WAV or FLAC, and each copy is added to the target playlist.
     */
    public void copyAddFiles(final String strPath, final String dstPath) {
        final File src = new File(strPath);
        final File dest = new File(dstPath);
        if (src.isDirectory()) {
            dest.mkdirs();
            final String[] list = src.list();
            for (int i = 0; i < list.length; i++) {
                final String dest1 = dest.getAbsolutePath() + File.separator + list[i];
                final String src1 = src.getAbsolutePath() + File.separator + list[i];
                copyAddFiles(src1, dest1);
            }
        } else {
            try {
                // Upper-casing the name lets ".mp3" and ".Mp3" both match the extension checks.
                final String ext = src.getName().toUpperCase();
                if (ext.endsWith(".MP3") || ext.endsWith(".OGG") || ext.endsWith(".WAV") || ext.endsWith(".FLAC")) {
                    System.out.println("Copying: " + src + " to " + dest);
                    f.log("Copying: " + src + " to " + dest);
                    final FileChannel sourceChannel = new FileInputStream(src).getChannel();
                    final FileChannel targetChannel = new FileOutputStream(dest).getChannel();
                    sourceChannel.transferTo(0, sourceChannel.size(), targetChannel);
                    sourceChannel.close();
                    targetChannel.close();
                    // Each copied file is added on its own, threading the same summary list
                    // through every call.
                    sumList = lists.addFile(dest, toList, sumList);
                } else {
                    f.log("Not a MP3/OGG/WAV/FLAC File. " + src.getName());
                }
            } catch (final IOException ex) {
                // An I/O error ends only this file's copy; the recursion carries on with its
                // siblings.
                ex.printStackTrace();
                f.log("Error at File:" + src + " (" + ex + ")");
            }
        }
    }

    @Override
    public void run() {
        // Runs on the thread started in filesDropped, using the files and target list set there.
        filesDroppedThread(files);
    }
}
