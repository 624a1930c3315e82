/*
 * Decides by file extension alone, ignoring case, whether a path names a PNG, JPEG, BMP or GIF
 * image.
 */
package unnamed;

import java.io.File;

public class ImageFiles {

    public static boolean isImageFile(File file) {
        return file != null && isImageFileName(file.getPath());
    }

    public static boolean isImageFileName(String path) {
        // toUpperCase uses the default locale. A null path throws here, while isImageFile rejects
        // a null file before calling this.
        String upper = path.toUpperCase();
        return upper.endsWith(".PNG")
                || upper.endsWith(".JPG")
                || upper.endsWith(".JPEG")
                || upper.endsWith(".BMP")
                || upper.endsWith(".GIF");
    }
}
