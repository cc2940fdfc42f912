package uk.calnotra.android.airtraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.calnotra.android.crashreporting.CrashLogging;
import uk.calnotra.android.airtraffic.game.ControlGameActivity;

/**
 * Checks the crash reports that ControlGameActivity configures: an uncaught
 * exception is written to a file on external storage, then passed on to the
 * handler that was the default before.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private final List<Throwable> mPassedOn = new ArrayList<Throwable>();
    private Thread.UncaughtExceptionHandler mOriginal;
    private boolean mWasApplied;

    /**
     * Installs a recording default handler, then lets the activity configure
     * crash logging over it. Crash logging is applied once per process, so an
     * earlier test in this JVM would have applied it over another handler:
     * the flag is cleared here and restored afterwards.
     */
    @Before
    public void configureOverARecordingHandler() throws Exception {
        mOriginal = Thread.getDefaultUncaughtExceptionHandler();
        mWasApplied = CrashLogging.isApplied();
        setApplied(false);
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> mPassedOn.add(throwable));

        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), ControlGameActivity.class)
                .putExtra(ControlGameActivity.BUNDLE_KEY_LEVEL_NAME, "level1");
        Robolectric.buildActivity(ControlGameActivity.class, intent).create();
    }

    @After
    public void restoreTheDefaultHandler() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(mOriginal);
        setApplied(mWasApplied);
    }

    private static void setApplied(boolean applied) throws Exception {
        final Field field = CrashLogging.class.getDeclaredField("sApplied");
        field.setAccessible(true);
        field.setBoolean(null, applied);
    }

    private static void crash(String message) {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException(message));
    }

    /** The report files' texts, oldest name first. */
    private static List<String> reports() throws Exception {
        final File dir = new File(Environment.getExternalStorageDirectory(), "crash-logs/control-game");
        final String[] names = dir.list();
        Arrays.sort(names);
        final List<String> texts = new ArrayList<String>();
        for (String name : names) {
            assertTrue(name, name.startsWith("control-game"));
            texts.add(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        }
        return texts;
    }

    @Test
    public void anUncaughtExceptionIsReportedThenPassedOn() throws Exception {
        crash("engine fire");

        final List<String> reports = reports();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0), reports.get(0).contains("IllegalStateException: engine fire"));
        assertTrue(reports.get(0), reports.get(0).contains("at " + CrashReportTest.class.getName() + ".crash("));
        assertEquals(1, mPassedOn.size());
        assertEquals("engine fire", mPassedOn.get(0).getMessage());
    }

    /**
     * The reports come back to back, often within one millisecond.
     */
    @Test
    public void onlyTheNewestTwoReportsAreKept() throws Exception {
        crash("first");
        crash("second");
        crash("third");

        final List<String> reports = reports();
        assertEquals(2, reports.size());
        final String both = reports.get(0) + reports.get(1);
        assertFalse("oldest kept", both.contains("first"));
        assertTrue(both.contains("second") && both.contains("third"));
        assertEquals(3, mPassedOn.size());
    }
}
