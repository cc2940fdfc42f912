// A small stand-in for the outside crash-reporting library, written for this project: no
// registry serves that library, so this gives the calls the game makes.
package uk.co.calnotra.android.crashreporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Crash logging: once applied, an uncaught exception is turned into a text report built from the
 * configured elements and handed to the configured handlers; then the default handler that was
 * installed before runs.
 *
 * <pre>
 * CrashLogging.configure().withElement(...).withHandler(...).apply();
 * </pre>
 */
public final class CrashLogging {

    /** Whether {@link Builder#apply()} has run in this process. */
    private static volatile boolean sApplied = false;

    /**
     * Helper cannot be instantiated.
     */
    private CrashLogging() {
    }

    /**
     * @return true once crash logging has been applied in this process.
     */
    public static boolean isApplied() {
        return sApplied;
    }

    /**
     * Starts a configuration. Nothing happens until {@link Builder#apply()}.
     *
     * @return a new, empty builder.
     */
    public static Builder configure() {
        return new Builder();
    }

    /**
     * One part of a crash report.
     */
    public interface Element {

        /**
         * Describes one aspect of a crash as text.
         *
         * @param thread the thread that died. May be null.
         * @param throwable what was thrown. May be null.
         * @return the text of this part of the report.
         */
        String describe(Thread thread, Throwable throwable);
    }

    /**
     * Receives finished crash reports.
     */
    public interface Handler {

        /**
         * Handles a report, for example by storing it.
         *
         * @param report the complete report text. Never null.
         * @throws Exception when the report could not be handled; the other handlers still run.
         */
        void handle(String report) throws Exception;
    }

    /**
     * Collects the elements and handlers of a configuration.
     */
    public static final class Builder {

        /** The elements of a report, in order. */
        private final List<Element> mElements = new ArrayList<Element>();
        /** The handlers that receive a report, in order. */
        private final List<Handler> mHandlers = new ArrayList<Handler>();

        /**
         * Only {@link CrashLogging#configure()} creates builders.
         */
        private Builder() {
        }

        /**
         * Adds a part to the report; parts appear in the order they are added.
         *
         * @param element the element. Must not be null.
         * @return this builder.
         */
        public Builder withElement(Element element) {
            if (element == null) {
                throw new IllegalArgumentException("element must not be null");
            }
            mElements.add(element);
            return this;
        }

        /**
         * Adds a handler that receives each report.
         *
         * @param handler the handler. Must not be null.
         * @return this builder.
         */
        public Builder withHandler(Handler handler) {
            if (handler == null) {
                throw new IllegalArgumentException("handler must not be null");
            }
            mHandlers.add(handler);
            return this;
        }

        /**
         * Installs the configuration as the default uncaught exception handler, keeping the
         * previous default handler to pass the exception on to.
         */
        public void apply() {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(
                    new ReportingHandler(mElements, mHandlers, previous));
            sApplied = true;
        }
    }

    /**
     * Builds a report from the elements and hands it to the handlers, then calls the previous
     * default handler.
     */
    private static final class ReportingHandler implements Thread.UncaughtExceptionHandler {

        /** The elements of a report, in order. */
        private final List<Element> mElements;
        /** The handlers that receive a report. */
        private final List<Handler> mHandlers;
        /** The handler that was the default before this one. May be null. */
        private final Thread.UncaughtExceptionHandler mPrevious;

        /**
         * @param elements the elements; copied.
         * @param handlers the handlers; copied.
         * @param previous the previous default handler. May be null.
         */
        ReportingHandler(List<Element> elements, List<Handler> handlers,
                Thread.UncaughtExceptionHandler previous) {
            mElements = new ArrayList<Element>(elements);
            mHandlers = new ArrayList<Handler>(handlers);
            mPrevious = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                String report = buildReport(thread, throwable);
                for (Handler handler : mHandlers) {
                    try {
                        handler.handle(report);
                    } catch (Throwable t) {
                        // A failing handler must not stop the others or the previous handler.
                        System.err.println("Crash log handler failed: " + t);
                    }
                }
            } finally {
                if (mPrevious != null) {
                    mPrevious.uncaughtException(thread, throwable);
                }
            }
        }

        /**
         * Joins the text of every element, one blank line between parts.
         */
        private String buildReport(Thread thread, Throwable throwable) {
            StringBuilder report = new StringBuilder();
            for (Element element : mElements) {
                String part;
                try {
                    part = element.describe(thread, throwable);
                } catch (Throwable t) {
                    part = "(element failed: " + t + ")";
                }
                if (part != null) {
                    report.append(part).append("\n\n");
                }
            }
            return report.toString();
        }
    }
}
