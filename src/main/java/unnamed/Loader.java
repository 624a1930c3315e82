/*
 * Contract for turning a data object, plus optional cache metadata, into a DataSource.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface Loader {

    DataSource load(@NonNull Object data, @Nullable CacheEntry metadata);


}
