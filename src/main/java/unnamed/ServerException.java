/*
 * HTTP error carrying a separate numeric code. Every constructor passes 1009 to the superclass.
 */
package unnamed;

public class ServerException extends HttpErrorException {
    private static final long serialVersionUID = 6908339749836826785L;

    public final int code;

    public ServerException(final int code) {
        super(1009);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public ServerException(final String description, final int code) {
        super(1009, description);
        this.code = code;
    }

    /**
     * When only a description is given, the code defaults to Integer.MAX_VALUE.
     */
    public ServerException(final String description) {
        this(description, Integer.MAX_VALUE);
    }
}
