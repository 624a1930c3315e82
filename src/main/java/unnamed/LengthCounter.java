/*
 * Running total: each call to add increases the public count.
 */
package unnamed;

public class LengthCounter implements Countable {
    public long count = 0;

    public void add(long byteCount) {
        count += byteCount;
    }
}
