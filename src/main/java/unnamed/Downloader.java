package unnamed;

import java.io.File;

/**
 * Provides file tasks for downloading files.
 */
public class Downloader implements ResponseFactory {

    public File targetFile;
    public int bufferSize = 10240;
    public Callback2 callback;
    /**
     * Copied onto every task this factory creates.
     */
    public String charset = "ISO-8859-1";

    /**
     * Default constructor (buffer size 10240, no target file).
     */
    @SuppressWarnings("unused")
    public Downloader() {
        this(1024 * 10, null);
    }

    /**
     * Constructor with buffer size and target file.
     *
     * @param bufferSize    size of the buffers passed to created tasks
     * @param file the file to write to.
     */
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    public Downloader(int bufferSize, File file) {
        this.bufferSize = bufferSize;
        targetFile = file;
    }


    @Override
    public Task createResponse(String path, String id, boolean async, String name) {
        // Buffer size and target file are read when each task is created, so later setter calls
        // only affect tasks created afterwards.
        final DownloadTask task = new DownloadTask(path, id, async, name, bufferSize, targetFile);
        task.setCharset(charset);
        final Callback2 cb = getCallback();
        // A null callback is allowed; the task is then returned without notification.
        if (cb != null) {
            cb.onTaskCreated(task.getKey(), task);
        }
        return task;
    }

    public Callback2 getCallback() {
        return callback;
    }

    public void setTargetFile(File file) {
        targetFile = file;
    }

    /**
     * Sets the buffer size used by tasks created afterwards.
     *
     * @param bufferSize the new buffer size.
     */
    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
