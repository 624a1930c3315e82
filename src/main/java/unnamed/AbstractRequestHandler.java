/*
 * Adapts a subclass that only knows how to build a DataSource into a RequestProcessor. process
 * returns an anonymous RequestHandler that forwards its calls back to this object. Its handle
 * wraps createResponse's result in a BodyResult, and its metadata getters call this class's
 * overridable getters. Subclasses must implement createResponse, while getContentLength defaults
 * to 0 and getFileName defaults to null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

/**
 * 以{@link DataSource}作为响应的抽象{@link RequestProcessor}实现
 */
public abstract class AbstractRequestHandler implements RequestProcessor, RequestMetadata, ResourceMetadata {



    @NonNull
    public abstract DataSource createResponse(@NonNull final HttpServerRequest request) throws IOException;

    @Nullable
    @Override
    public RequestHandler process(@NonNull HttpServerRequest request) {
        return new RequestHandler() {
            @Override
            public long getContentLength(@NonNull HttpServerRequest request) {
                return AbstractRequestHandler.this.getContentLength(request);
            }

            @Nullable
            @Override
            public String getContentType(@NonNull HttpServerRequest request) throws IOException {
                // The handler reports whatever getFileName returns as its content type, so unless
                // a subclass overrides getFileName this is null.
                return AbstractRequestHandler.this.getFileName(request);
            }



            @Override
            public HttpResult handle(@NonNull HttpServerRequest request, @NonNull HttpServerResponse response) throws IOException {
                // createResponse runs again on each handle call, so each request gets the
                // DataSource built for it. An IOException it throws propagates out of handle.
                return new BodyResult(AbstractRequestHandler.this.createResponse(request));
            }
        };
    }

    @Override
    public long getContentLength(@NonNull HttpServerRequest request) {
        return 0;
    }

    @Nullable
    @Override
    public String getFileName(@NonNull HttpServerRequest request) throws IOException {
        return null;
    }
}
