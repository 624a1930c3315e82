package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.BasePresenterImpl;

import java.io.File;
import java.util.Arrays;

/**
 * Lists one directory off the main thread, folders first, then by name, and hands it to the view
 * on the main thread; an unreadable directory gives an empty list and an error text.
 */
public class StoragePresenter extends BasePresenterImpl<FileCallback> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public StoragePresenter(FileCallback view) {
        attachView(view);
    }

    public void loadFiles(String dir) {
        new Thread(() -> {
            File[] files = new File(dir).listFiles();
            String error = files == null ? "cannot read " + dir : null;
            File[] list = files == null ? new File[0] : files;
            Arrays.sort(list, (a, b) -> a.isDirectory() != b.isDirectory()
                    ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            mainHandler.post(() -> view.onFilesSaved(list, error));
        }).start();
    }
}
