package app;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * The settings, read from a properties file: musicdir, copyfiles and playlists (the list names,
 * comma-separated).
 */
public class Config {

    Properties props = new Properties();
    JLink jlink = new JLink();

    public Config(final File file) throws IOException {
        final FileInputStream in = new FileInputStream(file);
        props.load(in);
        in.close();
    }

    /**
     * The folder that the lists and the copied files live in, made when missing.
     */
    public File getMusicDir() {
        final File dir = new File(props.getProperty("musicdir", "music")).getAbsoluteFile();
        dir.mkdirs();
        return dir;
    }

    /**
     * True when a dropped folder is copied, false when a link to it is made.
     */
    public boolean isCopyfiles() {
        return Boolean.parseBoolean(props.getProperty("copyfiles", "false").trim());
    }

    public String[] getPlaylists() {
        final String[] names = props.getProperty("playlists", "").split(",");
        for (int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }
        return names;
    }

    public JLink getJLink() {
        return jlink;
    }
}
