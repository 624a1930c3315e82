package unnamed;

/**
 * Indicates that the element contains a number of {@link NameValuePair} values.
 *
 */
public interface NameValuesHolder extends NameValue {

    /**
     * Returns all {@link NameValuePair} values.
     *
     * @return The mapping list.
     */
    NameValuePair[] getPairs();

}
