/*
 * Writes a full response to the given session; failures surface as IOException.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.io.IOException;

public interface ResponseWriter {

    void writeResponse(@NonNull Session session) throws IOException;
}
