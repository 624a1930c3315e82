package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Request and response common for Properties.
 */
public interface AttributeStore {

    /**
     * Get property.
     */
    @Nullable
    Object getAttribute(@NonNull String key);

    /**
     * Set property.
     */
    void setAttribute(@NonNull String key, @Nullable Object value);

}
