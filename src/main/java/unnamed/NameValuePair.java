package unnamed;

public interface NameValuePair {
    /**
     * Gets the name of this pair.
     *
     * @return the name.
     */
    String getName();

    /**
     * Gets the value of this pair.
     *
     * @return the value.
     */
    String getValue();
}
