/*
 * Name paired with an int size.
 */
package unnamed;

public class NameAndSize {
    public String name;
    public int size;

    public NameAndSize(String name, int size) {
        this.name = name;
        this.size = size;
    }
}
