/*
 * Counts the bytes forwarded to the stream returned by target() and calls onLimitExceeded once,
 * just before the first write that would take the count past limit. The callback runs before that
 * write is forwarded, and target() is called again for each operation.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * 定义流写入数据的字节总数
 * OutputStream 是一个抽象类，它定义写入输出流的时基本方法
 */
public abstract class LimitedOutputStream extends OutputStream {

    public long bytesWritten;
    public boolean limitExceeded;
    public final int limit;

    /**
     * 构造函数，获取输出的字节限定数
     */
    public LimitedOutputStream(int limit) {
        this.limit = limit;
    }

    /**
     * 当写入的字节数大于限制数时，判断已超限
     */
    public void checkLimit(int bytesToWrite) throws IOException {
        // Example: with limit 100 and 90 bytes written, a 20-byte write gives 110, which is over
        // 100, so the callback fires. A write that ends exactly at 100 does not fire it.
        if (!limitExceeded && (bytesWritten + bytesToWrite > limit)) {
            limitExceeded = true;
            onLimitExceeded();
        }
    }

    /**
     * 激活回调
     */
    public abstract void onLimitExceeded() throws IOException;

    /**
     * 获取OutputStream
     */
    public abstract OutputStream target();

    @Override
    public void close() throws IOException {
        try {
            // Flush errors are swallowed so that the target stream is still closed.
            flush();
        } catch (IOException e) {
            // ignore
        }
        target().close();
    }

    /**
     * 检查是否超限
     */
    public boolean isOverLimit() {
        // Unlike checkLimit, this looks only at bytes already written, so it turns true once the
        // overflowing write has completed.
        return bytesWritten > limit;
    }

    @Override
    public void flush() throws IOException {
        target().flush();
    }

    @Override
    public void write(int c) throws IOException {
        checkLimit(1);
        target().write(c);
        // Counts are updated only after the target write returns. If the target throws,
        // bytesWritten stays the same.
        bytesWritten++;
    }

    @Override
    public void write(byte[] b) throws IOException {
        checkLimit(b.length);
        target().write(b);
        bytesWritten += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkLimit(len);
        target().write(b, off, len);
        bytesWritten += len;
    }
}
