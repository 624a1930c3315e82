/*
 * Request interceptor that reads the request's path, session and body and parses the path. It then
 * asks the wrapped handler, cast to Responder, for a text reply and returns that reply as a
 * successful TextResult.
 */
package unnamed;

import android.content.Context;

/**
 * 调用给定的处理对象，并以文本结果返回其响应。
 *
 */
public final class InterceptingHandler extends AbstractHandler {

    public Object mHandler;

    public InterceptingHandler(Object handler, HandlerRegistry registry,
                               RequestParams params, boolean isRest) {
        super(handler, registry, params, isRest);
        this.mHandler = handler;
    }

    @Override
    public HttpResult intercept(HttpRequest2 request, HttpResponse response) {
        Context context = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        RequestMeta session = request.getSession();
        Object factory = request.getAttribute("http.message.converter");
        if (factory != null && factory instanceof Loader) {
            Loader converter = (Loader) factory;
        }
        if (request instanceof HttpRequest) {
            HttpRequest httpFully = (HttpRequest) request;
        }
        // The body is fetched only when the session reports that one exists.
        if (session.hasBody()) {
            request.getBody();
        }
        parsePath(path);
        String rtnText;
        try {
            // mHandler must implement Responder, or this cast throws ClassCastException; anything
            // that respond throws is passed on unchanged.
            rtnText = ((Responder) mHandler).respond(response);
        } catch (Throwable t) {
            throw t;
        }
        TextResult result = new TextResult(true, rtnText);
        return result;
    }
}
