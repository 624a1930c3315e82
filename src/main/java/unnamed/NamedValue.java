package unnamed;

/**
 * Named, named value
 */
public interface NamedValue extends NamedObject {

    String getName();

}
