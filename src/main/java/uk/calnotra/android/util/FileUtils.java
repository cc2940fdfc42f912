package uk.calnotra.android.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * File utilities for reading text from input streams.
 *
 */
public final class FileUtils {

    /**
     * Helper cannot be instantiated.
     */
    private FileUtils() {
    }

    /**
     * Reads text from the specified {@code InputStream} and returns it.
     * 
     * @param stream an input stream to read text from. Must not be null.
     * @param defaultStr the default to return if the file cannot be read.
     *            May be null.
     * @return the text read from the file, or {@code defaultStr} in the case of
     *         problems.
     */
    public static final String
            readFileAsString(final InputStream stream, final String defaultStr) {

        // Bytes are decoded with the platform default charset. A null stream throws here, before
        // the try, so defaultStr is not returned for it.
        Reader reader =
                new BufferedReader(new InputStreamReader(stream), 4096);
        final StringBuilder text = new StringBuilder();

        final char[] buffer = new char[1024];

        int read;
        String result = null;

        try {
            // The loop ends when read returns -1 at the end of the stream.
            while ((read = reader.read(buffer)) > 0) {
                text.append(buffer, 0, read);
            }
            // The result is set only after a complete read, so an IOException part way through
            // discards the partial text.
            result = text.toString();

        } catch (IOException ioe) {

            // Fall back to defaultStr below.
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the stream that was passed in. A failure to
                    // close is ignored and keeps any result already read.
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    reader = null;
                }
            }
        }

        // defaultStr is used only after a read failure. An empty stream returns "" rather than
        // defaultStr.
        if (result == null) {
            result = defaultStr;
        }

        return result;
    }

}
