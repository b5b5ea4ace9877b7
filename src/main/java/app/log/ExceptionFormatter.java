/*
 * Turns an exception into a log message, falling back to a fixed text when the exception or its
 * message is null.
 */
package app.log;

public abstract class ExceptionFormatter {

    public static final String toMessage(Exception e) {
        if (e == null) {
            return "Unknown Exception";
        }
        String localizedMessage = e.getLocalizedMessage();
        return localizedMessage != null ? localizedMessage : "Unknown Exception";
    }
}
