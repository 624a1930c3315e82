package unnamed;

import android.content.Context;

public final class UploadHandler2  extends AbstractHandler {

	public Object target;

	public UploadHandler2(Object target, HandlerRegistry registry, RequestParams params, boolean log) {
		super(target, registry, params, log);

		this.target = target;
	}

	@Override
	public HttpResult handle(HttpRequest2 request, ResponseWriter2 response) {


		Context c = (Context) request.getAttribute("android.context");

		String urlet = request.getPath();



        RequestMeta session = request.getSession();
        Object ct2 = request.getAttribute("http.message.converter");
        if ((ct2 != null) && ((ct2 instanceof Loader))) {
            Loader cl = (Loader) ct2;
        }
        if ((request instanceof HttpRequest)) {
            HttpRequest fr = (HttpRequest) request;
        }
        if (session.allowsBody()) {
            request.getBody();

        }

        getPathVariables(urlet);

		String filePath = (request.getHeader("filePath"));

		if (StringUtils.isEmpty(filePath)) {
			throw new MissingParameterException("filePath");
		}

		String filePath2; try {
			filePath2 = String.valueOf(filePath);
		} catch (Throwable e) {
			throw new HandlerException(e);
		}

		String big = (request.getHeader("big"));

		if (StringUtils.isEmpty(big)) {
			throw new MissingParameterException("big");
		}

		Boolean big2;try {
			big2 = Boolean.valueOf(big);
		} catch (Throwable e) {
			throw new HandlerException(e);
		}


		try {
			((ResponseWriter) target).upload(response, filePath2, big2);
		} catch (Throwable e) {

			throw e;
		}

		return new TextResult(true, null);
	}
}
