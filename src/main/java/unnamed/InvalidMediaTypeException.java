/*
 * Signals a bad media type, built from the type and a reason or wrapping a mime-type exception.
 */
package unnamed;

public class InvalidMediaTypeException extends IllegalArgumentException {
    public InvalidMediaTypeException(String mediaType, String message) {
        super("Invalid media type \"" + mediaType + "\": " + message);
    }

    public InvalidMediaTypeException(InvalidMimeTypeException cause) {
        super(cause.getMessage(), cause);
    }
}
