package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface HttpResponseBody {
    /**
     * Open and return an input stream.
     *
     * @return the input stream.
     * @throws IOException if an error occurs.
     */
    InputStream openStream() throws IOException;

    /**
     * 获取内容的编码格式.
     *
     * @return the content encoding.
     */
    String getEncoding();

    /**
     * 获取内容的类型.
     *
     * @return the content type.
     */
    String getContentType();

    /**
     * Get the response status code.
     *
     * @return the status code.
     */
    @Deprecated
    int getStatusCode();
}
