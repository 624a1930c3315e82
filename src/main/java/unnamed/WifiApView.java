package unnamed;

import android.content.Context;

import java.util.List;

/**
 * Minimal screen contract for showing media buckets.
 */
public interface WifiApView {
    void showFileList(List<MediaBuckets.Bucket> fileList);
    Context getContext();
}
