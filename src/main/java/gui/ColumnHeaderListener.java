/*
 * Sorts the playlist selected in the main view when a header of the playlist table is clicked,
 * then refreshes the view. Model columns 1 to 5 sort by artist, title, album, time and path, and
 * any other column does nothing.
 */
package gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import playlist.Playlists;

public class ColumnHeaderListener extends MouseAdapter {

    JTable table;
    Playlists lists;
    MainView mainFrame;

    public ColumnHeaderListener(final JTable table, final MainView f, final Playlists lists) {
        super();
        mainFrame = f;
        this.lists = lists;
        this.table = table;
    }

    @Override
    public void mouseClicked(final MouseEvent evt) {
        // The table is read from the clicked header, so it replaces the table given to the
        // constructor.
        table = ((JTableHeader) evt.getSource()).getTable();
        final TableColumnModel colModel = table.getColumnModel();
        // The index of the column whose header was clicked
        final int vColIndex = colModel.getColumnIndexAtX(evt.getX());
        // Converting to the model index keeps each column tied to its sort after the user drags
        // columns into a new order.
        final int mColIndex = table.convertColumnIndexToModel(vColIndex);

        if (mColIndex == 1) {
            lists.sortPlaylistByArtist(mainFrame.getSelectetList());
            mainFrame.updatePlaylist();
        } else if (mColIndex == 2) {
            lists.sortPlaylistByTitle(mainFrame.getSelectetList());
            mainFrame.updatePlaylist();
        } else if (mColIndex == 3) {
            lists.sortPlaylistByAlbum(mainFrame.getSelectetList());
            mainFrame.updatePlaylist();
        } else if (mColIndex == 4) {
            lists.sortPlaylistByTime(mainFrame.getSelectetList());
            mainFrame.updatePlaylist();
        } else if (mColIndex == 5) {
            lists.sortPlaylistByPath(mainFrame.getSelectetList());
            mainFrame.updatePlaylist();
        }
    }
}
