/*
 * Discards every message while still accepting a prefix, so LogManager can stay silent by default
 * without null checks.
 */
package app.log;

public final class NoOpLogger implements Logger {

    private String prefix = "";

    @Override
    public void setPrefix(String prefix) {
        // The prefix is stored but never read by the level methods, and it is not carried over
        // when LogManager installs another logger.
        this.prefix = prefix;
    }

    @Override
    public void d(String tag, String message) {
        // No-op
    }

    @Override
    public void e(String tag, String message) {
        // No-op
    }

    @Override
    public void i(String tag, String message) {
        // No-op
    }

    @Override
    public void v(String tag, String message) {
        // No-op
    }

    @Override
    public void w(String tag, String message) {
        // No-op
    }

    @Override
    public void wtf(String tag, String message) {
        // No-op
    }
}
