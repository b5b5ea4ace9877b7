/*
 * Routes static logging calls to one shared Logger that starts as a NoOpLogger. init picks the
 * implementation from a compiled-in build type, and showLog can force Android logging. The
 * Exception overloads format the exception through ExceptionFormatter before delegating.
 */
package app.log;

import kotlin.text.StringsKt;

public final class LogManager {

    /**
     * INSTANCE exists so that init, the one instance method, can be called; every other method is
     * static.
     */
    public static final LogManager INSTANCE = new LogManager();

    /**
     * init and showLog replace this logger rather than change it, so a prefix set earlier is lost;
     * call setPrefix after them.
     */
    private static Logger logger = new NoOpLogger();

    private LogManager() {}

    // The build type is compiled in and compared case-insensitively against "debug".
    public final void init() {
        logger = StringsKt.equals("release", "debug", true) ? new AndroidLogger() : new NoOpLogger();
    }

    public static final void setPrefix(String prefix) {
        logger.setPrefix(prefix);
    }

    public static final void d(String tag, String message) {
        logger.d(tag, message);
    }

    public static final void e(String tag, String message) {
        logger.e(tag, message);
    }

    public static final void i(String tag, String message) {
        logger.i(tag, message);
    }

    public static final void v(String tag, String message) {
        logger.v(tag, message);
    }

    public static final void w(String tag, String message) {
        logger.w(tag, message);
    }

    public static final void wtf(String tag, String message) {
        logger.wtf(tag, message);
    }

    public static final void d(String tag, Exception exception) {
        // A null exception, or one without a message, logs Unknown Exception instead of failing.
        logger.d(tag, ExceptionFormatter.toMessage(exception));
    }

    public static final void e(String tag, Exception exception) {
        logger.e(tag, ExceptionFormatter.toMessage(exception));
    }

    /**
     * Switches to Android logging when show is true.
     */
    public static final void showLog(boolean show) {
        // showLog(false) does nothing and never switches back to NoOpLogger.
        if (show) {
            logger = new AndroidLogger();
        }
    }
}
