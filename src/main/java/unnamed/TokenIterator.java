/*
 * Iterator over tokens that also offers nextToken, returning each as a string.
 */
package unnamed;

import java.util.Iterator;

public interface TokenIterator extends Iterator<Object> {
    @Override
    boolean hasNext();

    String nextToken();
}
