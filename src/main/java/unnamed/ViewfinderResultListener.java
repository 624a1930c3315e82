package unnamed;

import com.uuzuche.lib_zxing.view.ViewfinderView;

/**
 * Simple listener used to exchange the {@link ResultPoint}s found during the
 * process of previewing or decoding a QR/UPC code.
 */
public final class ViewfinderResultListener implements ResultPointCallback {
    public final ViewfinderView viewfinder;

    public ViewfinderResultListener(final ViewfinderView viewfinder) {
        this.viewfinder = viewfinder;
    }

    /**
     * Passes each point to the viewfinder so it can be drawn as a possible result.
     */
    @Override
    public void onResultPoint(final ResultPoint point) {
        viewfinder.addPossibleResultPoint(point);
    }
}
