/*
 * Forwards each log level to android.util.Log and prepends a settable prefix to every tag, so all
 * messages from one logger share a tag prefix.
 */
package app.log;

import android.util.Log;

public final class AndroidLogger implements Logger {

    /**
     * Empty by default, so tags pass through unchanged until setPrefix is called.
     */
    private String prefix = "";

    @Override
    public void setPrefix(String prefix) {
        // A null prefix is stored as is, and string concatenation then prepends the text null to
        // each tag.
        this.prefix = prefix;
    }

    @Override
    public void d(String tag, String message) {
        Log.d(prefix + tag, message);
    }

    @Override
    public void e(String tag, String message) {
        Log.e(prefix + tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Log.i(prefix + tag, message);
    }

    @Override
    public void v(String tag, String message) {
        Log.v(prefix + tag, message);
    }

    @Override
    public void w(String tag, String message) {
        Log.w(prefix + tag, message);
    }

    @Override
    public void wtf(String tag, String message) {
        Log.wtf(prefix + tag, message);
    }
}
