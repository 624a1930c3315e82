/*
 * Iterator over headers whose nextHeader returns the next element typed as HeaderHolder.
 */
package unnamed;

import java.util.Iterator;

public interface HeaderIterator extends Iterator<Object> {
    @Override
    boolean hasNext();
    HeaderHolder nextHeader();
}
