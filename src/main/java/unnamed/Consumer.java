/*
 * A functional interface that takes one argument of type T and returns nothing.
 */
package unnamed;

@FunctionalInterface
public interface Consumer<T> {

    void accept(T arg);
}
