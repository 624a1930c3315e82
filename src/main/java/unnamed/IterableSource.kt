package unnamed

/**
 * A source of values that can be iterated.
 */
public interface IterableSource<out T> {
    public operator fun iterator(): Iterator<T>
}
