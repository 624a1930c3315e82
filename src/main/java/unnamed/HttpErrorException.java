/*
 * Checked exception that carries an HTTP status code together with an optional message or cause.
 * Every constructor sets the code, and getStatusCode returns it unchanged.
 */
package unnamed;

public class HttpErrorException extends Exception {
    private static final long serialVersionUID = 3731842424390998726L;
    public final int statusCode;

    public HttpErrorException(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public HttpErrorException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;

    }

    public HttpErrorException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }
}
