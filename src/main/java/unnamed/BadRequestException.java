/*
 * Signals a malformed HTTP request as an HTTP error with code 1002, with or without a message.
 */
package unnamed;

/**
 * http错误
 */
public class BadRequestException extends HttpErrorException {
    private static final long serialVersionUID = -1426533877490484964L;

    public BadRequestException() {
        super(1002);
    }

    public BadRequestException(String message) {
        super(1002, message);
    }
}
