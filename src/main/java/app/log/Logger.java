/*
 * Hides the log sink behind one prefix setter and one method per level, so LogManager can swap
 * implementations.
 */
package app.log;

public interface Logger {

    void setPrefix(String prefix);

    void d(String tag, String message);

    void e(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void w(String tag, String message);

    void wtf(String tag, String message);
}
