/*
 * An exception that keeps its cause in its own final field, returns it from getCause, and prints
 * it after the normal trace in both printStackTrace overloads.
 */
package unnamed;

import java.io.PrintStream;
import java.io.PrintWriter;

public class CausedException extends Exception {
    private static final long serialVersionUID = 8881893724388807504L;
    public final Throwable cause;

    public CausedException() {
        this(null, null);
    }

    public CausedException(String message) {
        this(message, null);
    }

    public CausedException(String message, Throwable cause) {
        // Only the message goes to Exception; the cause is held in the field that getCause
        // returns, and the shorter constructors set it to null.
        super(message);
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return this.cause;
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        // When a cause exists, a "Caused by:" line and the cause's own trace follow on the same
        // stream.
        if (this.cause != null) {
            s.println("Caused by:");
            this.cause.printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (this.cause != null) {
            s.println("Caused by:");
            this.cause.printStackTrace(s);
        }
    }
}
