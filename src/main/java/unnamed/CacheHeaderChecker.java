/*
 * Decides whether a GET or HEAD request can be answered as not modified. It asks the handler for
 * the content type and length, then lets a CacheResponder built on the request and response
 * decide. Any other method gets false straight away.
 */
package unnamed;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Determines whether there is a cache headers on the request.
 */
public class CacheHeaderChecker implements RequestFilter2 {

    @Override
    public boolean isNotModified(@NonNull HttpRequest2 request, @NonNull HttpResponse response, @NonNull RequestHandler handler) {
        // These defaults reach the responder when a handler call fails: a null type and a length
        // of -1.
        String contentType = null;
        long contentLength = -1;

        RequestMeta method = request.getSession();
        if (method == RequestMeta.GET || method == RequestMeta.HEAD) {
            try {
                // Each lookup has its own try, so a failed type lookup still lets the length be
                // read.
                contentType = handler.getContentType(request);
            } catch (IOException e) {
                Log.w("AndServer", e.getMessage());
            }
            try {
                contentLength = handler.getContentLength(request);
            } catch (IOException e) {
                Log.w("AndServer", e.getMessage());
            }
            CacheResponder responder = new CacheResponder(request, response);
            return responder.processNotModified(contentType, contentLength);
        }
        // Requests with a body-carrying or other method never count as not modified.
        return false;
    }
}
