package unnamed;

import android.content.Context;

/**
 * Provides the context.
 */
public interface ContextProvider {
    /**
     * Context provider.
     *
     * @return the context.
     */
    Context getContext();
}
