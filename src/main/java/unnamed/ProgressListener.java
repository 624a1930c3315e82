/*
 * Receives progress as bytes read, the total content length and a percentage.
 */
package unnamed;

/**
 * 报告操作中的进展。
 *
 */
public interface ProgressListener {

    void update(long bytesRead, long contentLength, int percent);

}
