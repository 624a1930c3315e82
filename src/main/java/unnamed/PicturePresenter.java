package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.mm.switchphone.base.AppContext;
import com.mm.switchphone.base.BasePresenterImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the picture folders (MediaStore buckets) off the main thread, keeps them in
 * AppContext.pictureBuckets and hands them to the view on the main thread.
 */
public class PicturePresenter extends BasePresenterImpl<PictureFolderView> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PicturePresenter(PictureFolderView view) {
        attachView(view);
    }

    public void loadPictures() {
        new Thread(() -> {
            List<MediaBuckets.Bucket> buckets = MediaBuckets.listBuckets(view.getContext());
            AppContext.getInstance().pictureBuckets.clear();
            if (buckets != null) {
                AppContext.getInstance().pictureBuckets.addAll(buckets);
            }
            List<MediaBuckets.Bucket> shown = new ArrayList<>(AppContext.getInstance().pictureBuckets);
            mainHandler.post(() -> view.showFileList(shown));
        }).start();
    }
}
