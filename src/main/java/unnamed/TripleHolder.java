/*
 * Holds the first three elements of the given array as fixed fields. An array shorter than three
 * throws ArrayIndexOutOfBoundsException, and extra elements are ignored.
 */
package unnamed;

public final class TripleHolder {

    public final TripleItem first;
    public final TripleItem second;
    public final TripleItem third;

    public TripleHolder(TripleItem[] builders) {
        first = builders[0];
        second = builders[1];
        third = builders[2];
    }

    public TripleItem getFirst() {
        return first;
    }

    public TripleItem getSecond() {
        return second;
    }

    public TripleItem getThird() {
        return third;
    }

}
