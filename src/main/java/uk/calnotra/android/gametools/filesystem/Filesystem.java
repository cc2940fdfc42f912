package uk.calnotra.android.gametools.filesystem;

import java.io.IOException;
import java.io.InputStream;

/**
 * A read-only tree of files, addressed by paths such as
 * {@code "/levels/level1.level"}.
 *
 */
public interface Filesystem {

    /**
     * Open a file for reading.
     *
     * @param path the path of the file. Must not be null.
     * @return a stream of the file's contents, which the caller must close.
     *         Will not be null.
     *
     * @throws IOException if the file cannot be opened.
     */
    InputStream openRead(String path) throws IOException;

    /**
     * List the entries of a directory.
     *
     * @param directory the path of the directory, e.g. {@code "/levels/"}.
     *            Must not be null.
     * @return the names (not paths) of the directory's entries, or null if
     *         they cannot be listed.
     */
    String[] enumerate(String directory);
}
