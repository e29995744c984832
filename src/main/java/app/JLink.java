package app;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Makes the "linkto-" links that stand for a dropped folder in the music directory.
 */
public class JLink {

    public void createlink(final String linkname, final String target) throws IOException {
        Files.createSymbolicLink(Paths.get(linkname), Paths.get(target));
    }
}
