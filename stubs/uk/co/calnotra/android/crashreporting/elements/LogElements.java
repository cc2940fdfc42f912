// A small stand-in for the outside crash-reporting library, written for this project: no
// registry serves that library, so this gives the calls the game makes.
package uk.co.calnotra.android.crashreporting.elements;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import uk.co.calnotra.android.crashreporting.CrashLogging;

/**
 * The report elements: each turns a crash into one text part of the report.
 */
public final class LogElements {

    /**
     * Helper cannot be instantiated.
     */
    private LogElements() {
    }

    /**
     * @return an element giving the dying thread's name and the stack trace of the throwable.
     */
    public static CrashLogging.Element stackTrace() {
        return new CrashLogging.Element() {
            @Override
            public String describe(Thread thread, Throwable throwable) {
                StringBuilder text = new StringBuilder("Stack trace");
                if (thread != null) {
                    text.append(" (thread ").append(thread.getName()).append(')');
                }
                text.append(":\n");
                if (throwable == null) {
                    text.append("no throwable");
                } else {
                    StringWriter writer = new StringWriter();
                    throwable.printStackTrace(new PrintWriter(writer, true));
                    text.append(writer.toString().trim());
                }
                return text.toString();
            }
        };
    }

    /**
     * @return an element describing the device and Android version (from {@link Build}).
     */
    public static CrashLogging.Element platform() {
        return new CrashLogging.Element() {
            @Override
            public String describe(Thread thread, Throwable throwable) {
                return "Platform:\n"
                        + "manufacturer: " + Build.MANUFACTURER + "\n"
                        + "model: " + Build.MODEL + "\n"
                        + "device: " + Build.DEVICE + "\n"
                        + "product: " + Build.PRODUCT + "\n"
                        + "android: " + Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")\n"
                        + "fingerprint: " + Build.FINGERPRINT;
            }
        };
    }

    /**
     * @return an element giving the date and time of the crash.
     */
    public static CrashLogging.Element date() {
        return new CrashLogging.Element() {
            @Override
            public String describe(Thread thread, Throwable throwable) {
                SimpleDateFormat format =
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.US);
                return "Date: " + format.format(new Date());
            }
        };
    }

    /**
     * @return an element giving the state of external storage (as
     *         {@link Environment#getExternalStorageState()}).
     */
    public static CrashLogging.Element externalStorage() {
        return new CrashLogging.Element() {
            @Override
            public String describe(Thread thread, Throwable throwable) {
                return "External storage: " + Environment.getExternalStorageState();
            }
        };
    }

    /**
     * Reads the package name and version now, so the element keeps no context.
     *
     * @param context a context of the app. Must not be null.
     * @return an element giving the app's package name and version.
     */
    @SuppressWarnings("deprecation")
    public static CrashLogging.Element packageInfo(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        final String packageName = context.getPackageName();
        String version = "unknown";
        PackageManager manager = context.getPackageManager();
        if (manager != null) {
            try {
                PackageInfo info = manager.getPackageInfo(packageName, 0);
                if (info != null) {
                    version = info.versionName + " (code " + info.versionCode + ")";
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Keep "unknown".
            }
        }
        final String text = "Package: " + packageName + "\nversion: " + version;
        return new CrashLogging.Element() {
            @Override
            public String describe(Thread thread, Throwable throwable) {
                return text;
            }
        };
    }
}
