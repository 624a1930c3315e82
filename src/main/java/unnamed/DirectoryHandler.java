/*
 * Serves a request by taking a directory value from the "dir" header and passing it, with the
 * request and response, to the host object, which is cast to Responder at call time. The request
 * path is validated before the header is read. A TextResult built from true and null is returned
 * only after the host has responded.
 */
package unnamed;

import android.content.Context;

public final class DirectoryHandler extends AbstractHandler {
    public Object host;

    public DirectoryHandler(Object host, HandlerRegistry routeRegistry, RequestParams params, boolean isRest) {
        super(host, routeRegistry, params, isRest);
        this.host = host;
    }

    @Override
    public HttpResult handle(ServerRequest req, ServerResponse res) {
        Context context = (Context) req.getAttribute("android.context");
        String prefix = req.getPath();
        RequestMeta meta = req.getSession();
        Object attribute = req.getAttribute("http.message.converter");
        if (attribute != null && attribute instanceof Loader) {
            Loader converter = (Loader) attribute;
        }
        if (req instanceof HttpRequest) {
            HttpRequest httpRequest = (HttpRequest) req;
        }
        if (meta.allowBody()) {
            req.getBody();
        }
        validatePath(prefix);
        String header = req.getHeader("dir");
        // An absent or empty header stops the request before the host is reached, and the
        // exception names the missing parameter.
        if (StringUtils.isEmpty(header)) {
            throw new MissingParameterException("dir");
        }
        String dir;
        try {
            dir = String.valueOf(header);
        } catch (Throwable e) {
            throw new ParameterValidationException(e);
        }
        // Anything the host throws while responding propagates unchanged to the caller.
        try {
            ((Responder) this.host).respond(res, req, dir);
        } catch (Throwable th) {
            throw th;
        }
        return new TextResult(true, null);
    }
}
