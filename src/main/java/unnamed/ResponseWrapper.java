/*
 * Adapts a raw HTTP response to the HttpResponse interface by forwarding status, headers, cookies
 * and body to the wrapped RawHttpResponse. Bodies are wrapped in BodyWrapper, which takes the
 * length and content type from the DataSource and writes by streaming from it.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adapts a {@link RawHttpResponse} to {@link HttpResponse}.
 *
 */
public class ResponseWrapper implements HttpResponse {
    /**
     * One shared encoder turns each Cookie into the value of a Set-Cookie header.
     */
    public static final CookieEncoder DEFAULT_HOLDER = new DefaultCookieEncoder();

    public RawHttpResponse headers;

    public ResponseWrapper(RawHttpResponse headers) {
        this.headers = headers;
    }

    @Override
    public void setBody(DataSource body) {
        headers.setEntity(new BodyWrapper(body));
    }

    @Override
    public void setCookie(@NonNull Cookie cookie) {
        // This goes through addHeader, so several cookies produce several Set-Cookie headers
        // instead of replacing one another.
        setHeader2("Set-Cookie", DEFAULT_HOLDER.encode(cookie));
    }

    @Override
    public void setStatus(int status) {
        headers.setStatusCode(status);
    }

    @Override
    public void setHeader(@NonNull String name, @NonNull String value) {
        // Replaces any existing header of this name, unlike setHeader2, which appends.
        headers.setHeader(name, value);
    }

    @Nullable
    @Override
    public String getHeader(@NonNull String name) {
        NameValue nameValue = headers.getFirstHeader(name);
        // When the name repeats, only the first value is returned; when no header matches, the
        // result is null.
        return ObjectHelper.isEmpty(nameValue) ? null : nameValue.getValue();
    }

    public void setHeader2(@NonNull String name, @NonNull String value) {
        headers.addHeader(name, value);
    }

    @Override
    public void setDateHeader(@NonNull String name, long value) {
        // HttpDates turns the long value into an HTTP date string, which replaces any earlier
        // value of the header.
        setHeader(name, HttpDates.format(value));
    }

    /**
     * Exposes a {@link DataSource} as a message body.
     *
     */
    public static class BodyWrapper implements MessageBody {
        public DataSource source;

        public BodyWrapper(DataSource source) {
            this.source = source;
        }

        @Override
        public boolean isRepeatable() {
            return false;
        }

        @Override
        public boolean isChunked() {
            return false;
        }

        @Override
        public long getContentLength() {
            return source.getContentLength();
        }

        @Override
        public NameValuesHolder getContentType() {
            MimeType type = source.getContentType();
            // With no MIME type there is no Content-Type header at all, so callers get null.
            if (type == null) {
                return null;
            }
            return new SimpleHeader("Content-Type", type.toString());
        }

        @Override
        public NameValuesHolder getTrailer() {
            return null;
        }

        @Override
        public InputStream openStream() {
            return null;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            source.writeTo(out);
        }
    }
}
