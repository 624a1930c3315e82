/*
 * Single-method interface that builds an HttpRequestLine from a method, port, start flag and
 * context.
 */
package unnamed;

public interface ResponseFactory {

    HttpRequestLine createResponse(final String method, final String httpPort, final boolean autoStart, final String context);

}
