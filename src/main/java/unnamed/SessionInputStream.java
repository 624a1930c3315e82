/*
 * Adapts a session byte reader to the InputStream API, taking its available count from the reader
 * when it reports a length. Closing only marks this stream, after which both read methods return
 * -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public class SessionInputStream extends InputStream {

    public boolean closed;
    /**
     * Every read is delegated to this reader while the stream is open.
     */
    public final ByteReader buffer;

    /**
     * Creates new SessionInputStream
     *
     * @param buffer input session buffer
     **/
    public SessionInputStream(ByteReader buffer) {
        super();
        this.closed = false;
        Args.notNull(buffer, "Session input buffer");
        this.buffer = buffer;
    }

    @Override
    public int available() {
        // Readers that do not report a length always give 0 here, which callers must not read as
        // end of data.
        if (buffer instanceof HasLength) {
            return ((HasLength) buffer).length();
        } else {
            return 0;
        }
    }

    @Override
    public void close() {
        // Only sets the flag; the underlying reader is left open.
        this.closed = true;
    }

    @Override
    public int read() throws IOException {
        if (this.closed) {
            return -1;
        } else {
            return this.buffer.read();
        }
    }

    @Override
    public int read(final byte[] b, final int off, final int len)
            throws IOException {
        if (this.closed) {
            return -1;
        } else {
            return this.buffer.read(b, off, len);
        }
    }


}
