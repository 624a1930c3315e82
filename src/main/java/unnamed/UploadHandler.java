/*
 * Handles a file upload request. It reads the body when the session reports one and runs preHandle
 * on the path. It then takes the multipart part named files[] and passes it, with the response and
 * request, to the target's handleUpload, answering with a TextResult of true.
 */
package unnamed;

import android.content.Context;

public final class UploadHandler extends AbstractHandler {
	  public Object target;

	  public UploadHandler(Object target, HandlerRegistry registry, RequestParams requestParams, boolean corsEnable)
	  {
	    super(target, registry, requestParams, corsEnable);
	    this.target = target;
	  }
	  
	  @Override
	  public HttpResult handle(HttpRequest2 request, HttpResponse response)
	  {
	    Context context = (Context)request.getAttribute("android.context");
	    
	    String uri = request.getPath();
	    RequestMeta session = request.getSession();
	    
	    Object cFactory = request.getAttribute("http.message.converter");
	    Loader converterFactory = null;
	    if ((cFactory != null) && ((cFactory instanceof Loader))) {
	        converterFactory = (Loader)cFactory;
	    }
	    
	    HttpRequest hr = null;
	    if (request instanceof HttpRequest) {
	    	hr = (HttpRequest)request;
	    }
		if (session.hasBody()) {
			request.getBody();
		}
		preHandle(uri);

		FilePart filePart = null;
		
		if (hr != null) {
			filePart = hr.getFilePart("files[]");
		}
		
		// A request that is not an HttpRequest has no way to look up a file part, so it fails here
		// as a missing files[] parameter, just like a request without that part.
		if (filePart == null) {
			throw new MissingParameterException("files[]");
		}

		try {
			((Responder) this.target).handleUpload(response, filePart, request);
		} catch (Throwable e) {
			throw e;
		}

		return new TextResult(true, null);
	  }

}
