package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * The app's image loading entry point, over Glide: with(context).load(model) gives an ImageRequest
 * (placeholder, centerCrop, into). A model is anything Glide loads: a path, File, Uri, Bitmap,
 * Drawable or drawable resource id.
 */
public class ImageLoader {
    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public ImageRequest load(Object model) {
        return new ImageRequest(manager.load(model));
    }

    /** Same as load: a File, path or Bitmap. */
    public ImageRequest loadFile(Object model) {
        return load(model);
    }

    /** Cancels the load into the view and frees its image. */
    public void clear(ImageView view) {
        manager.clear(view);
    }
}
