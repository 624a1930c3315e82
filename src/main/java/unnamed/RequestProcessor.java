/*
 * Tells whether a request should be handled, and maps a request to a handler, which may be null.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RequestProcessor {
    @Nullable
    RequestHandler process(@NonNull HttpRequest2 request);

    boolean shouldHandle(@NonNull HttpRequest2 message);
}
