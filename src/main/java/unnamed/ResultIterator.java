/*
 * Iterates ContentSource items; both methods may throw IOException or CausedException.
 */
package unnamed;

import java.io.IOException;

public interface ResultIterator {

    boolean hasNext() throws IOException, CausedException;

    ContentSource next() throws IOException, CausedException;

}
