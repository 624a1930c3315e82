package unnamed;

/**
 * Exception thrown when a client sends a content type that is unsupported.
 *
 */
public class UnsupportedContentTypeException extends HttpResponseException {

    public UnsupportedContentTypeException(CacheEntry contentType) {
        // 415 is HTTP Unsupported Media Type; the message shows contentType's toString.
        super(415, String.format("The content type [%s] is not supported.", contentType));
    }
}
