/*
 * Answers an HTTP request by handing the work to a delegate. It reads the path, and the method
 * from getSession(). It reads the body when method.allowBody() is true and passes the path to
 * processPath. It then casts the delegate to Responder and wraps the text from respond(response)
 * in a TextResult created with true.
 */
package unnamed;

import android.content.Context;

public final class AbstractContextHandler extends AbstractHandler {

    public Object delegate;

    public AbstractContextHandler(Object delegate, HandlerRegistry registry, RequestParams params, boolean isRest) {
        super(delegate, registry, params, isRest);
        this.delegate = delegate;
    }

    @Override
    public HttpResult handle(HttpRequest2 request, HttpResponse response) {
        Context ctx = (Context) request.getAttribute("android.context");
        String path = request.getPath();
        RequestMethod method = request.getSession();

        Object c = request.getAttribute("http.message.converter");
        if (c != null && c instanceof Loader){
            Loader loader = (Loader) c;
        }
        if (request instanceof HttpRequest) {
            HttpRequest httpRequest = (HttpRequest) request;

        }
        boolean check = method.allowBody();
        if (check) {
            request.getBody();
        }
        processPath(path);

        String text;
        try {
            // delegate must implement Responder, or this cast throws ClassCastException; any
            // exception from respond passes straight to the caller.
            Responder responder = (Responder) delegate;
            text = responder.respond(response);
        } finally {
        }
        return new TextResult(true, text);
    }
}
