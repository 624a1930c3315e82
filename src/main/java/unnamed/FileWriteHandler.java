/*
 * Serves a request by reading its required filePath parameter and writing that value to the
 * response through the host. The host must be a ResponseWriter. The request body is read first
 * when the method allows one, and the path is parsed before the parameter lookup. A handled
 * request always returns a successful TextResult.
 */
package unnamed;

import android.content.Context;

public final class FileWriteHandler extends AbstractHandler {

    public Object host;

    public FileWriteHandler(Object host, HandlerRegistry registry, RequestParams params, boolean isRest) {
        super(host, registry, params, isRest);
        this.host = host;
    }

    @Override
    public HttpResult handle(HttpServerRequest request, HttpServerResponse response) {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        RequestMethod session = request.getSession();
        Object object = request.getAttribute("http.message.converter");
        Loader converter = object != null && (object instanceof Loader) ? (Loader) object : null;
        HttpRequest httpRequest = request instanceof HttpRequest ? (HttpRequest) request : null;

        if (session.allowBody()) {
            request.getBody();
        }

        parsePath(path);
        String filePath = request.getParameter("filePath");
        // A null or empty filePath fails with MissingParameterException before anything is written
        // to the response.
        if (StringUtils.isEmpty(filePath)) {
            throw new MissingParameterException("filePath");
        }
        String value;
        try {
            value = String.valueOf(filePath);
        } catch (Throwable e) {
            throw new HandlerException(e);
        }
        ((ResponseWriter) host).write(response, value);
        return new TextResult(true, null);
    }
}
