package unnamed

/**
 * A two-argument function that accepts arguments of [P1] and [P2] and returns a result of type [R].
 */
public interface BinaryFunction<in P1, in P2, out R> : Function<R> {
    public operator fun invoke(p1: P1, p2: P2): R
}
