/*
 * Buffers written bytes in memory until the LimitedOutputStream threshold is passed, then moves
 * them to a file and writes there from then on. target() tells the base class where writes go:
 * first the GrowableByteBuffer, then the file stream. getBytes returns the buffered bytes while in
 * memory and null after the switch, when getFile holds the data.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TempFileOutputStream extends LimitedOutputStream {

    public final String filePrefix, fileSuffix;
    public final File tempDirectory;

    public GrowableByteBuffer buffer;
    public File tempFile;
    public OutputStream outputStream;

    public TempFileOutputStream(int threshold, File tempFile) {
        this(threshold, tempFile, null, null, null, 1024);
    }

    public TempFileOutputStream(int threshold, final File tempFile, final String prefix,
                                final String suffix, final File tempDirectory, final int initialBufferSize) {
        super(threshold);
        this.tempFile = tempFile;
        this.filePrefix = prefix;
        this.fileSuffix = suffix;
        this.tempDirectory = tempDirectory;
        this.outputStream = this.buffer = new GrowableByteBuffer(initialBufferSize);
    }


    public byte[] getBytes() {
        return buffer != null ? buffer.toByteArray() : null;
    }

    public File getFile() {
        return tempFile;
    }

    public boolean isInMemory() {
        return !isOverLimit();
    }

    @Override
    public OutputStream target() {
        return outputStream;
    }

    /**
     * If a prefix was given, a new temp file replaces the one passed to the constructor; otherwise
     * that file is used. If copying the buffer fails, the file stream is closed and the buffer
     * stays the target.
     */
    @Override
    public void onLimitExceeded() throws IOException {
        if (filePrefix != null) {
            tempFile = File.createTempFile(filePrefix, fileSuffix, tempDirectory);
        }
        FileOps.prepareFile(tempFile);
        FileOutputStream fos = new FileOutputStream(tempFile);
        try {
            buffer.writeTo(fos);
        } catch (IOException e) {
            fos.close();
            throw e;
        }
        outputStream = fos;
        buffer = null;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }
}
