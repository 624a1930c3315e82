package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

/**
 * One image load of ImageLoader, over a Glide RequestBuilder: options, then into(view).
 */
public class ImageRequest {
    private RequestBuilder<Drawable> builder;

    ImageRequest(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    public ImageRequest build() {
        return this;
    }

    /** The default options of the app's thumbnails: centre-cropped. */
    public ImageRequest applyDefaultOptions() {
        return centerCrop();
    }

    public ImageRequest applyOptions() {
        return applyDefaultOptions();
    }

    public ImageRequest centerCrop() {
        builder = builder.centerCrop();
        return this;
    }

    public ImageRequest placeholder(int resId) {
        builder = builder.placeholder(resId);
        return this;
    }

    public void into(ImageView view) {
        builder.into(view);
    }
}
