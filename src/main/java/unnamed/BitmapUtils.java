/*
 * Sizing helpers for bitmaps: computeSampleSize picks a scale factor from the source size held in
 * BitmapFactory.Options, computePowerOfTwoSampleSize rounds that factor, and drawableToBitmap
 * renders a drawable into a new bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Passing -1 turns either limit off; options.outWidth and outHeight must already hold the
        // source size. For 4000x3000 with maxNumOfPixels 1,000,000 and minSideLength 500:
        // lowerBound = ceil(sqrt(12)) = 4, upperBound = min(8, 6) = 6, and 6 is returned.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // Also covers a source smaller than minSideLength: upperBound becomes 0 and lowerBound, at
        // least 1 for a non-empty image, wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int computePowerOfTwoSampleSize(BitmapFactory.Options options,
                                                  int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        // Up to 8 the factor is rounded up to a power of two (3 gives 4, 6 gives 8). Above 8 it is
        // rounded up to a multiple of 8 (13 gives 16, 17 gives 24).
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int size) {
        // The bitmap takes the drawable's intrinsic size, which must be positive for createBitmap.
        // Drawables that are not opaque get ARGB_8888 so alpha is kept; opaque ones get the
        // smaller RGB_565.
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565
        );
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
