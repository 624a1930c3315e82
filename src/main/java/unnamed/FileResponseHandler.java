/*
 * Handles a request by reading the file path from the "filePath" header and passing the response
 * and that path to the target, which must be a FileController. It returns a successful TextResult
 * once sendFile has run. The context, message converter and HttpRequest view are read from request
 * attributes, but the path header alone drives the result.
 */
package unnamed;

import android.content.Context;

public final class FileResponseHandler extends AbstractHandler {
    public Object target;

    public FileResponseHandler(Object target, HandlerRegistry registry, RequestParams requestParams, boolean isRest) {
        super(target, registry, requestParams, isRest);
        this.target = target;
    }

    @Override
    public HttpResult handleRequest(HttpRequest2 request, HttpResponse response) {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        RequestMeta method = request.getSession();
        Object readerObject = request.getAttribute("http.message.converter");
        Loader reader = null;
        // The converter attribute is used only when it is a Loader; any other value leaves reader
        // null.
        if (readerObject != null && readerObject instanceof Loader) {
            reader = (Loader) readerObject;
        }
        HttpRequest httpRequest = request instanceof HttpRequest ? (HttpRequest) request : null;
        if (method.allowBody()) {
            request.getBody();
        }
        parsePath(path);
        String filePath = request.getHeader("filePath");
        // An empty header, or none at all, stops the request with MissingParameterException before
        // the target is called.
        if (StringUtils.isEmpty(filePath))
            throw new MissingParameterException("filePath");
        String filePathValue;
        try {
            filePathValue = String.valueOf(filePath);
        } catch (Throwable e) {
            // Any failure while converting the path is rethrown as HandlerException.
            throw new HandlerException(e);
        }
        ((FileController) this.target).sendFile(response, filePathValue);

        // The same successful result is returned for every file sent.
        return new TextResult(true, null);
    }
}
