package unnamed;

import android.content.Context;

/**
 * Provides the context.
 */
public interface ContextProvider2 {
    /**
     * Context provider.
     *
     * @return the context.
     */
    Context getContext();
}
