/*
 * Picks a request handler for an HTTP request by taking the path part of its URI and looking it up
 * in a pattern router. Handlers are added through register and found through match, both going
 * through the same router.
 */
package unnamed;

public class RequestRouter implements RequestHandlerMapper {


  public final PatternRouter<RequestHandler2> matcher;

  public RequestRouter(final PatternRouter<RequestHandler2> matcher) {
    super();
    // Rejects a null router here, so match and register need no further check.
    Args.notNull(matcher, "Pattern matcher");
    this.matcher = matcher;
  }

  public RequestRouter() {
    this(new PatternRouter<>());
  }

  /**
   *  HTTP 请求查找请求处理程序
   */
  @Override
  public RequestHandler2 match(final FileSource httpRequest) {
    Args.notNull(httpRequest, "HTTP request");
    // Whatever the router returns for the path is passed back unchanged.
    final RequestHandler2 handler = this.matcher.find(extractPath(httpRequest));
    return handler;
  }

  // Cuts the URI at the query string, or else at the fragment
  public String extractPath(final FileSource httpRequest) {
    final String uri = httpRequest.getSource().getUri();
    String path;

    // Because '?' is searched first, "/a#b?c" yields "/a#b", while "/files#top" yields "/files".
    int i = uri.indexOf('?');
    if (i != -1) {
      path = uri.substring(0, i);
    } else {
      i = uri.indexOf('#');
      if (i != -1) {
        path = uri.substring(0, i);
      } else {
        path = uri;
      }
    }

    return path;
  }

  /**
   * 以给定模式注册请求处理程序。
   *
   * @param pattern
   *            路由的模式
   * @param handler
   *            要注册的请求处理程序
   */
  public void register(final String pattern, final RequestHandler2 handler) {
    Args.notNull(pattern, "Pattern");
    Args.notNull(handler, "Handler");
    // Patterns and handlers are checked for null before they reach the router.
    this.matcher.register(pattern, handler);
  }

}
