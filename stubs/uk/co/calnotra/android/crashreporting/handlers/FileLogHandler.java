// A small stand-in for the outside crash-reporting library, written for this project: no
// registry serves that library, so this gives the calls the game makes.
package uk.co.calnotra.android.crashreporting.handlers;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import uk.co.calnotra.android.crashreporting.CrashLogging;

/**
 * Writes each report to a new text file in a folder on external storage and keeps only the
 * newest few reports there.
 */
public class FileLogHandler implements CrashLogging.Handler {

    /** The suffix of report files. */
    private static final String SUFFIX = ".txt";

    /** The folder, relative to the external storage directory. */
    private final String mFolder;
    /** The start of every report file's name. */
    private final String mNamePrefix;
    /** How many report files to keep. */
    private final int mKeepNewest;

    /**
     * @param folder the folder under external storage, e.g. "crash-logs/game". Must not be null.
     * @param namePrefix the start of the files' names. Must not be null.
     * @param keepNewest how many of the newest reports to keep; at least 1.
     */
    public FileLogHandler(String folder, String namePrefix, int keepNewest) {
        if (folder == null) {
            throw new IllegalArgumentException("folder must not be null");
        }
        if (namePrefix == null) {
            throw new IllegalArgumentException("namePrefix must not be null");
        }
        if (keepNewest < 1) {
            throw new IllegalArgumentException("keepNewest must be at least 1: " + keepNewest);
        }
        mFolder = folder;
        mNamePrefix = namePrefix;
        mKeepNewest = keepNewest;
    }

    /**
     * Writes the report to namePrefix + timestamp + counter + ".txt", then deletes the oldest reports.
     */
    @Override
    public void handle(String report) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), mFolder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // The timestamp and a fixed-width counter, which separates reports in one ms, sort by
        // name in time order.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        File file;
        int count = 0;
        do {
            file = new File(dir, String.format(Locale.US, "%s%s-%03d%s", mNamePrefix, stamp,
                    count++, SUFFIX));
        } while (file.exists());
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(report == null ? "" : report);
        } finally {
            writer.close();
        }
        deleteOldest(dir);
    }

    /**
     * Deletes this handler's oldest report files so that only the newest mKeepNewest remain.
     */
    private void deleteOldest(File dir) {
        String[] names = dir.list();
        if (names == null) {
            return;
        }
        List<String> reports = new ArrayList<String>();
        for (String name : names) {
            if (name.startsWith(mNamePrefix) && name.endsWith(SUFFIX)) {
                reports.add(name);
            }
        }
        Collections.sort(reports);
        for (int i = 0; i < reports.size() - mKeepNewest; i++) {
            new File(dir, reports.get(i)).delete();
        }
    }
}
