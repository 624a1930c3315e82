/*
 * Decides whether a message matches, given the current attributes state.
 */
package unnamed;

public interface RequestFilter {
    boolean matches(Message2 request, Attributes state);
}
