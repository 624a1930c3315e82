/*
 * Declares how a session writes strings, messages, single bytes and byte ranges, plus flushing.
 */
package unnamed;

import java.io.IOException;

public interface SessionOutput {
    void writeString(String text) throws IOException;

    void writeMessage(OutgoingMessage message) throws IOException;

    void writeByte(int b) throws IOException;

    void flush() throws IOException;

    void writeBytes(byte[] data, int off, int len) throws IOException;
}
