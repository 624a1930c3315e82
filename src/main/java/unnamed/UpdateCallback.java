package unnamed;

import java.io.File;

/**
 * Progress of an AppUpdater download, called on the main thread.
 */
public interface UpdateCallback {
    void onFinish(File file);

    void onProgress(int current, int total);

    void onError(Throwable throwable);

    /** The user declined the update in the dialog. */
    void cancel();

    /** The download begins. */
    void start();
}
