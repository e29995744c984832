package gui;

import app.Config;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.iharder.dnd.FileDrop;

import playlist.Playlists;
import playlist.Song;

/**
 * The main window: the list names at the top, the chosen list's songs in the middle and the log at
 * the bottom. Files dropped on the table are added to the chosen list.
 */
public class MainView extends JFrame {

    Playlists lists;
    JComboBox listBox;
    DefaultTableModel model;
    JTable table;
    JTextArea logArea;

    public MainView(final Playlists lists, final Config conf) {
        super("Playlists");
        this.lists = lists;
        final String[] names = conf.getPlaylists();
        listBox = new JComboBox(names);
        listBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updatePlaylist();
            }
        });
        // Model columns 1 to 5 are the ones ColumnHeaderListener sorts by.
        model = new DefaultTableModel(new String[] { "#", "Artist", "Title", "Album", "Time", "Path" }, 0) {
            @Override
            public boolean isCellEditable(final int row, final int column) {
                return false;
            }
        };
        table = new JTable(model);
        // The table fills the scroll pane, so a drop anywhere on the list area reaches it.
        table.setFillsViewportHeight(true);
        table.getTableHeader().addMouseListener(new ColumnHeaderListener(table, this, lists));
        final JMenu copyMenu = new JMenu("Copy to");
        final JMenu moveMenu = new JMenu("Move to");
        for (int i = 0; i < names.length; i++) {
            copyMenu.add(new JMenuItemCopy(names[i], this, lists));
            moveMenu.add(new JMenuItemMove(names[i], this, lists));
        }
        final JPopupMenu popup = new JPopupMenu();
        popup.add(copyMenu);
        popup.add(moveMenu);
        table.setComponentPopupMenu(popup);
        new FileDrop(table, new JTableDropListener(lists, this, conf));
        logArea = new JTextArea(8, 80);
        logArea.setEditable(false);
        getContentPane().add(listBox, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        getContentPane().add(new JScrollPane(logArea), BorderLayout.SOUTH);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        pack();
        updatePlaylist();
    }

    public int getSelectetList() {
        return listBox.getSelectedIndex();
    }

    public int[] getSelectetSongs() {
        return table.getSelectedRows();
    }

    /**
     * Saves the lists and refills the table from the chosen list. Drops call this from their own
     * thread, so the table is refilled on the Swing event thread.
     */
    public void updatePlaylist() {
        lists.save();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                final Object[] songs = lists.getPlaylist(getSelectetList()).toArray();
                model.setRowCount(0);
                for (int i = 0; i < songs.length; i++) {
                    final Song song = (Song) songs[i];
                    model.addRow(new Object[] { i + 1, song.getArtist(), song.getTitle(), song.getAlbum(),
                            song.getFormatedTime(), song.getPath() });
                }
            }
        });
    }

    public void log(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logArea.append(text + "\n");
            }
        });
    }
}
