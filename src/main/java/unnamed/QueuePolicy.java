/*
 * Enumeration of five constants, whose ordinals follow their declaration order.
 */
package unnamed;

public enum QueuePolicy {

    MISSING,

    ERROR,

    BUFFER,

    DROP,

    LATEST

}
