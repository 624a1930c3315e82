/*
 * An abstract generic base that holds a single public Value field for its subclasses.
 */
package unnamed;

public abstract class ValueHolder<T> {

    public Value value;

}
