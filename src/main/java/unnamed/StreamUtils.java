/*
 * Static helpers for reading a requested number of bytes from a stream and for closing streams
 * while swallowing IO errors. readFully and readFullyAt build on readUpTo and turn a short read
 * into an EOFException. A static initializer runs once when the class loads and rethrows anything
 * it fails with.
 */
package unnamed;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

public class StreamUtils {

    /**
     * Returns the number of bytes actually read, which is less than length only if the stream
     * ended first.
     */
    public static int readUpTo(InputStream input, byte[] buffer, int offset, int length) throws IOException {
        if (length < 0) {
            StringBuilder message = new StringBuilder();
            message.append("Length must not be negative: ");
            message.append(length);
            throw new IllegalArgumentException(message.toString());
        }
        int remaining;
        int count;
        // Trace: length 10 with reads of 4 then 6 fills offset to offset+9 and returns 10; reads
        // of 4 then -1 return 4.
        for (remaining = length; remaining > 0; remaining -= count) {
            count = input.read(buffer, length - remaining + offset, remaining);
            if (-1 == count) {
                break;
            }
        }
        return length - remaining;
    }

    public static void readFully(InputStream input, byte[] buffer) throws IOException {
        readFullyAt(input, buffer, 0, buffer.length);
    }

    public static void readFullyAt(InputStream input, byte[] buffer, int offset, int length) throws IOException {
        StringBuilder message;
        int actual;
        // Any shortfall, including a stream that is already at its end, ends in an EOFException
        // that holds both counts.
        if ((actual = readUpTo (input, buffer, offset, length)) != length) {
            message = new StringBuilder();
            message.append("Length to read: ");
            message.append(length);
            message.append(" actual: ");
            message.append(actual);
            throw new EOFException(message.toString());
        }
    }

    @Deprecated
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
                return;
            } catch (IOException e) {
                return;
            }
        }
    }

    @Deprecated
    public static void closeInput(InputStream input) {
        closeQuietly(input);
    }

    @Deprecated
    public static void closeOutput(OutputStream output) {
        closeQuietly(output);
    }

    // Prints a line separator once into a small text buffer
    static {
        char separatorChar = File.separatorChar;
        try {
            // Try-with-resources closes both writers, the print writer first, even if println
            // throws.
            try (TextBufferWriter writer = new TextBufferWriter(4);
                 PrintWriter printWriter = new PrintWriter(writer)) {
                printWriter.println();
                writer.toString();
            }
        } catch (Throwable throwable) {
            // rethrow never returns; the throw keyword here only lets the compiler accept this
            // line as an exit.
            throw rethrow(throwable);
        }
    }

    // Rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable leaves as is, even a
        // checked one.
        throw (T) thrown;
    }
}
