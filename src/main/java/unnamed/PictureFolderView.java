package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Minimal screen contract for showing picture folders (media buckets).
 */
public interface PictureFolderView {
    void showFileList(List<MediaBuckets.Bucket> fileList);
    Context getContext();
}
