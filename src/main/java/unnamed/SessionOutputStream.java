/*
 * Adapts a session output buffer to the OutputStream API. It forwards writes and flushes, and
 * refuses writes after close.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public class SessionOutputStream extends OutputStream {

    public final SessionOutput sessionBuffer;
    public boolean closed = false;

    public SessionOutputStream(
            final SessionOutput buffer) {
        super();

        Args.notNull(buffer, "Session output buffer");
        this.sessionBuffer = buffer;
    }

    @Override
    public void close() throws IOException {
        if (!this.closed) {
            // The flag is set before flushing, so a second close does nothing. The buffer is
            // flushed but not closed.
            this.closed = true;
            this.sessionBuffer.flush();
        }
    }

    @Override
    public void flush() throws IOException {
        // flush still reaches the buffer after close.
        this.sessionBuffer.flush();
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.sessionBuffer.writeBytes(b, off, len);
    }

    @Override
    public void write(final byte[] b) throws IOException {
        // Goes through the three-argument write, so the closed check applies.
        this.write(b, 0, b.length);
    }

    @Override
    public void write(final int b) throws IOException {
        if (this.closed) {
            throw new IOException("Attempted write to closed stream.");
        }
        this.sessionBuffer.writeByte(b);
    }

}
