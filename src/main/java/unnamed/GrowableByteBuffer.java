/*
 * An in-memory output stream that keeps written bytes in a list of chunks instead of copying them
 * into one growing array. count is the total number of bytes written and currentBuffer is the
 * chunk being filled; bufferIndex is its place in the list. bufferOffset is the number of bytes
 * held by all earlier chunks, so count - bufferOffset is the write position inside currentBuffer.
 * toByteArray and writeTo walk the chunks in order and stop once count bytes are out.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * growable
 */
public class GrowableByteBuffer extends OutputStream {

    public static final byte[] EMPTY_BYTES = new byte[0];
    public final List<byte[]> buffers = new ArrayList<byte[]>();
    public int bufferIndex;
    public int bufferOffset;
    public int count;
    public byte[] currentBuffer;

    /**
     * initialSize becomes the length of the first chunk. Zero is allowed: the first write then
     * adds a chunk of at least one byte.
     */
    public GrowableByteBuffer(int initialSize) {
        if (initialSize < 0)
            throw new IllegalArgumentException("Negative initial size: " +
                    initialSize);
        // addBuffer is not synchronized itself; every caller here holds the lock.
        synchronized (this) {
            addBuffer(initialSize);
        }
    }

    /**
     * Moves to the next chunk. It reuses a chunk that already follows the current one in the list,
     * and otherwise appends a new one. length is the total count that must fit.
     */
    public final void addBuffer(int length) {
        if (bufferIndex < buffers.size() - 1) {
            bufferOffset += currentBuffer.length;
            bufferIndex++;
            currentBuffer = buffers.get(bufferIndex);
        } else {
            if (currentBuffer == null) {
                bufferOffset = 0;
            } else {
                // A new chunk is at least double the current one. Example: a full 16-byte first
                // chunk (offset 0) and 40 more bytes give a target of 56, so max(32, 56 - 0) makes
                // a 56-byte chunk.
                length = Math.max(currentBuffer.length << 1, length - bufferOffset);
                bufferOffset += currentBuffer.length;
            }
            bufferIndex++;
            currentBuffer = new byte[length];
            buffers.add(currentBuffer);
        }
    }

    public synchronized byte[] toByteArray() {
        // When nothing was written, the shared empty array is returned, so callers must not modify
        // it.
        if (count == 0) {
            return EMPTY_BYTES;
        } else {
            byte[] newBuffer = new byte[count];
            int idx = 0;
            int remaining = count;
            for (byte[] b : buffers) {
                // The last chunk is usually only partly filled, so at most the remaining count is
                // copied from it.
                int len = Math.min(b.length, remaining);
                System.arraycopy(b, 0, newBuffer, idx, len);
                idx += len;
                remaining -= len;
                if (remaining == 0)
                    break;
            }
            return newBuffer;
        }
    }

    public synchronized void writeTo(OutputStream out) throws IOException {
        int remaining = count;
        for (byte[] b : buffers) {
            int len = Math.min(b.length, remaining);
            out.write(b, 0, len);
            remaining -= len;
            if (remaining == 0)
                break;
        }
    }

    @Override
    public void close() {
    }

    @Deprecated
    @Override
    public String toString() {
        return new String(this.toByteArray(), Charset.defaultCharset());
    }

    @Override
    public void write(byte[] b, int off, int len) {

        // The off + len < 0 test catches int overflow of the sum.
        if ((off < 0) || (off > b.length) || (len < 0) ||
                ((off + len) > b.length) || ((off + len) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0)
            return;
        synchronized (this) {
            int remaining = len;
            // Despite its name, this is the total count after the write. It is also the size hint
            // passed to addBuffer.
            int inBufferPos = count + len;
            int pos = count - bufferOffset;
            while (remaining > 0) {
                int maxLength = currentBuffer.length - (pos);
                int copyLength = Math.min(remaining, maxLength);
                // off + len - remaining is the index of the next source byte not yet copied.
                System.arraycopy(b, off + len - remaining, currentBuffer, pos, copyLength);
                remaining -= copyLength;
                if (remaining > 0) {
                    addBuffer(inBufferPos);
                    pos = 0;
                }
            }
            count = inBufferPos;
        }
    }

    @Override
    public synchronized void write(int b) {
        int inBufferPos = count - bufferOffset;
        if (inBufferPos == currentBuffer.length) {
            // A new chunk is added only when the current one is full. count + 1 is the smallest
            // total that must fit.
            addBuffer(count + 1);
            inBufferPos = 0;
        }
        currentBuffer[inBufferPos] = (byte) b;
        count++;
    }

}
