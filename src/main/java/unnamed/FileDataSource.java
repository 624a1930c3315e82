/*
 * Serves one file as a data source: its bytes are copied to a given stream, its length comes from
 * the file size, and its content type is chosen from the file name.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataSource implements DataSource{
  public File file;

  public FileDataSource(File file){
    // A null file is rejected here, so the other methods can use the field directly.
    if (file == null){
      throw new IllegalArgumentException("The file cannot be null.");
    }
    this.file = file;
  }
  @Override
  public void writeTo(@NonNull OutputStream outputStream) throws IOException {
    InputStream ins = null;

    ins = new FileInputStream(file);

    // The whole file is copied before the input stream is closed.
    IoUtils.copy(ins, outputStream);
    IoUtils.closeQuietly(ins);
  }

  @Override
  public long getContentLength() {
    // File.length gives 0 for a file that does not exist.
    return file.length();
  }

  @Nullable
  @Override
  public CacheEntry getContentType() {
    return CacheEntry.forFileName(file.getName());
  }
}
