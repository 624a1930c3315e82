/*
 * An exception type that forwards a message, and optionally a cause, unchanged to the
 * BaseException constructors.
 */
package unnamed;

public class ProcessingException extends BaseException {

    private static final long serialVersionUID = -2143571074341228994L;

    public ProcessingException(String message) {
        super(message);
    }

    public ProcessingException(String message, Throwable cause) {
        super(message, cause);
    }
}
