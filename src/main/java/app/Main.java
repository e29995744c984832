package app;

import gui.MainView;

import java.io.File;
import java.io.IOException;

import playlist.Playlists;

/**
 * Starts the playlist program with the settings in config.properties of the current folder.
 */
public class Main {

    public static void main(final String[] args) throws IOException {
        final Config conf = new Config(new File("config.properties"));
        final Playlists lists = new Playlists(conf);
        new MainView(lists, conf).setVisible(true);
    }
}
