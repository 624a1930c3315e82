/*
 * Enumeration with exactly two constants, Single and Multiple.
 */
package unnamed;

public enum Cardinality {

    Single,
    Multiple,

}
