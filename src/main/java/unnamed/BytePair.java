/*
 * Immutable holder of two byte-array references. The constructor stores the given arrays as they
 * are, without copying them.
 */
package unnamed;

public final class BytePair {

    public final byte[] first;

    public final byte[] second;

    public BytePair(byte[] first, byte[] second) {
        this.first = first;
        this.second = second;
    }

    public byte[] getFirst() {
        return first;
    }

    public byte[] getSecond() {
        return second;
    }
}
