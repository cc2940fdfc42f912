package uk.calnotra.android.gametools.filesystem;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import uk.calnotra.android.util.FileUtils;

/**
 * Helper functions for reading the files of a {@link Filesystem}.
 *
 */
public final class Filesystems {

    /**
     * Cannot be instantiated.
     *
     * @throws AssertionError always.
     */
    private Filesystems() {
        throw new AssertionError("cannot instantiate");
    }

    /**
     * Read a whole stream as text, then close it.
     *
     * @param in the stream to read. Must not be null.
     * @return the text read. Will not be null.
     *
     * @throws NullPointerException if {@code in} is null.
     * @throws IOException if the stream cannot be read.
     */
    public static String readIntoString(InputStream in) throws IOException {
        if (in == null) {
            throw new NullPointerException("in was null");
        }

        // FileUtils closes the stream and gives the default, null, when reading fails.
        final String text = FileUtils.readFileAsString(in, null);

        if (text == null) {
            throw new IOException("could not read stream");
        }

        return text;
    }

    /**
     * Read a whole stream as a JSON object, then close it.
     *
     * @param in the stream to read. Must not be null.
     * @return the object read. Will not be null.
     *
     * @throws NullPointerException if {@code in} is null.
     * @throws IOException if the stream cannot be read.
     * @throws JSONException if the text is not a JSON object.
     */
    public static JSONObject readAsJsonStream(InputStream in)
            throws IOException, JSONException {
        return new JSONObject(readIntoString(in));
    }
}
