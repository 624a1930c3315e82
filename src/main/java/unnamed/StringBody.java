/*
 * Request or response body built from a non-empty string. The text is encoded to bytes once, in
 * the constructor, using the content type's charset or the default charset. writeTo and
 * getContentLength both use that same array, so the reported length matches the written bytes.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class StringBody implements DataSource {
    public CacheEntry contentType;
    public byte[] bytes;

    public StringBody(final String content) {
        this(content, CacheEntry.DEFAULT_CONTENT_TYPE);
    }

    public StringBody(final String content, final CacheEntry contentType) {
        super();
        // Null or empty content is rejected before any encoding.
        if (StringUtils2.isNullOrEmpty(content)) {
            throw new IllegalArgumentException("The content cannot be null or empty.");
        }
        this.contentType = contentType;
        if (this.contentType == null) {
            this.contentType = new CacheEntry(CacheEntry.DEFAULT_CONTENT_TYPE, CharsetDefaults.DEFAULT_CHARSET);
        }
        Charset charset = this.contentType.getCharset();
        if (charset == null) {
            charset = CharsetDefaults.DEFAULT_CHARSET;
        }
        // The length is counted in bytes, not characters. In a UTF-8 charset, "é" encodes to two
        // bytes, so "é" gives a length of 2.
        this.bytes = content.getBytes(charset);
    }

    @Override
    public void writeTo(@NonNull final OutputStream stream) throws IOException {
        IoUtils.write(stream, bytes);
    }

    @Nullable
    @Override
    public CacheEntry getContentType() {
        // A content type without a charset is reported as a new entry that carries the default
        // charset, which is the charset actually used for the bytes.
        if (contentType.getCharset() ==null){
            Charset c = CharsetDefaults.DEFAULT_CHARSET;
            return new CacheEntry(contentType.getType(), contentType.getParameters(),c);
        }
        return contentType;
    }

    @Override
    public long getContentLength() {
        return bytes.length;
    }
}
