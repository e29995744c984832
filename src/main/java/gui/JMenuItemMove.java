/*
 * Menu item that moves the songs selected in the main view from the selected playlist to the
 * target named by the event's action command, then refreshes the view.
 */
package gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

import playlist.Playlists;

public class JMenuItemMove extends JMenuItem implements ActionListener {

    Playlists lists;
    MainView mv;
    public JMenuItemMove(final String titel, final MainView mv, final Playlists lists) {
        super(titel);
        this.lists = lists;
        // The item listens to itself, so each item handles only its own clicks.
        super.addActionListener(this);
        this.mv = mv;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        lists.moveSongs(mv.getSelectetSongs(), mv.getSelectetList(), e.getActionCommand());
        mv.updatePlaylist();
    }
}
