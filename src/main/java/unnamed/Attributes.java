/*
 * Declares a get and set pair for named object attributes.
 */
package unnamed;

public interface Attributes {

    Object getAttribute(String str);

    void setAttribute(String str, Object obj);
}
