/*
 * Handles one HTTP request by reading two required headers, filePath and big, and passing them
 * with the response to the target. The target must be a ResponseWriter, which writes the file data
 * itself. The handler then returns TextResult(true, null).
 */
package unnamed;

import android.content.Context;

public final class ThumbnailHandler  extends AbstractHandler {

	public Object target;

	public ThumbnailHandler(Object target, HandlerRegistry registry, RequestParams params, boolean log) {
		super(target, registry, params, log);

		this.target = target;
	}

	@Override
	public HttpResult handle(HttpRequest2 request, HttpResponse response) {


		Context c = (Context) request.getAttribute("android.context");

		String uri = request.getPath();



        RequestMeta session = request.getSession();
        Object cFactory = request.getAttribute("http.message.converter");
        if ((cFactory != null) && ((cFactory instanceof Loader))) {
            Loader converterFactory = (Loader) cFactory;
        }
        if ((request instanceof HttpRequest)) {
            HttpRequest fr = (HttpRequest) request;
        }
        if (session.allowsBody()) {
            request.getBody();

        }

        getPathVariables(uri);

		String filePath = (request.getHeader("filePath"));

		// A missing or empty header fails with MissingParameterException naming it, before
		// anything is written.
		if (StringUtils.isEmpty(filePath)) {
			throw new MissingParameterException("filePath");
		}

		String filePathValue; try {
			filePathValue = String.valueOf(filePath);
		} catch (Throwable e) {
			throw new HandlerException(e);
		}

		String big = (request.getHeader("big"));

		if (StringUtils.isEmpty(big)) {
			throw new MissingParameterException("big");
		}

		Boolean bigValue;try {
			// Boolean.valueOf yields true only for "true" in any letter case, so "1" or "yes"
			// becomes false rather than an error.
			bigValue = Boolean.valueOf(big);
		} catch (Throwable e) {
			throw new HandlerException(e);
		}


		// Anything thrown by upload propagates unchanged to the caller.
		try {
			((ResponseWriter) target).upload(response, filePathValue, bigValue);
		} catch (Throwable e) {

			throw e;
		}

		return new TextResult(true, null);
	}
}
