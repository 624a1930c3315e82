package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File name and zip helpers.
 */
public class ZipUtils {
    /** Splits "a.b.txt" into {"a.b", "txt"}; a name without a dot gives {name, ""}. */
    public static String[] splitName(String name) {
        int dot = name.lastIndexOf('.');
        if (dot <= 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, dot), name.substring(dot + 1)};
    }

    public interface ZipProgress {
        void onProgress(int percent);
    }

    /** Zips the files, each under its own name, to out (left open); reports each new percent of totalBytes. */
    public static void zipFiles(List<File> files, OutputStream out, long totalBytes, ZipProgress progress) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(out);
        byte[] buf = new byte[8192];
        long done = 0;
        int last = -1;
        for (File file : files) {
            zip.putNextEntry(new ZipEntry(file.getName()));
            try (InputStream in = new FileInputStream(file)) {
                int len;
                while ((len = in.read(buf)) != -1) {
                    zip.write(buf, 0, len);
                    done += len;
                    int percent = (int) (done * 100 / totalBytes);
                    if (percent != last) {
                        last = percent;
                        progress.onProgress(percent);
                    }
                }
            }
            zip.closeEntry();
        }
        zip.finish();
        if (last != 100) {
            progress.onProgress(100);
        }
    }
}
