/*
 * Contract for serving an HTTP request: callers can ask for the content length and the nullable
 * content type, and handle writes the response and returns a result.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * HTTP请求的请求处理程序接口。
 *
 */
public interface RequestHandler {

    long getContentLength(@NonNull HttpRequest2 request);

    @Nullable
    String getContentType(@NonNull HttpRequest2 request) throws IOException;

    HttpResult handle(@NonNull HttpRequest2 request, @NonNull HttpResponse response) throws IOException;

}
