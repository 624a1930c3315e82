/*
 * Wraps an input stream as a body with a declared length and a content type, which defaults to
 * CacheEntry.DEFAULT_CONTENT_TYPE.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamBody implements DataSource {


    public InputStream stream;
    public long length;
    public CacheEntry contentType;

    public InputStreamBody(InputStream stream, long length, CacheEntry cacheEntry) {
        this.stream = stream;
        this.length = length;
        this.contentType = cacheEntry;
    }

    public InputStreamBody(InputStream stream, long length) {
        this(stream, length, CacheEntry.DEFAULT_CONTENT_TYPE);
    }

    @Override
    public void writeTo(@NonNull OutputStream outputStream) throws IOException {
        // Copies the stream to its end and then closes it, so an instance can be written only
        // once.
        IoUtils.copy(stream, outputStream);
        IoUtils.close(stream);
    }

    @Override
    @Nullable
    public CacheEntry getContentType() {
        return contentType;
    }

    @Override
    public long getContentLength() {
        // A length of 0 is treated as unknown. For a file stream the channel size is read and kept
        // in length; other streams keep 0. If the size lookup fails, 0 is returned.
        if (length == 0 && stream instanceof FileInputStream) {
            try {
                length = ((FileInputStream) stream).getChannel().size();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return length;
    }


}
