/*
 * Builds a typed request from a request-line reader and header options.
 */
package unnamed;

public interface RequestFactory<T extends BaseRequest> {
    Request2<T> createRequest(ByteReader requestLine, Options requestHeaders);
}
