package unnamed;

/**
 * A single-method contract that turns a given name into a string.
 */
public interface StringResolver {
    String resolve(String name);
}
