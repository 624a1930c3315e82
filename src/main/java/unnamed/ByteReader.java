package unnamed;

import java.io.IOException;

/**
 * 表示字节数据的阅读器。
 *
 */
public interface ByteReader {

    /**
     * 读一个字节。
     */
    int read() throws IOException;

    /**
     * 读取字节并储存到目的数组。
     */
    int read(byte[] buffer, int offset, int length) throws IOException;

    /**
     * 读取字节到给定的缓冲区。
     */
    int readTo(DataBuffer buf) throws IOException;
}
