/*
 * Describes a readable content item: its availability, content type, file name and a stream
 * opener. It extends HeadersHolder, and openStream fails with ContentSourceException.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface ContentSource extends HeadersHolder {
    boolean isAvailable();
    String getContentType();
    String getFileName();
    InputStream openStream() throws ContentSourceException;
    public static class ContentSourceException extends IOException {
        private static final long serialVersionUID = -7280778431581963740L;
    }
}
