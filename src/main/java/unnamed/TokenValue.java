/*
 * Token value that can be tested for membership in a comma-separated list.
 */
package unnamed;

import java.util.regex.Pattern;

/**
 * Single token value that is matched against comma-separated lists.
 */
public class TokenValue implements HierarchicalName {

    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");

    public final String value;

    public TokenValue(final String token) {
        super();
        // A null token is rejected, so value is always non-null for equals and hashCode.
        if (token == null){
            throw new IllegalArgumentException();
        }
        this.value = token;
    }

    @Override
    public HierarchicalName getParent() {
        // The parent is a new token with the same value.
        return new TokenValue(getName());
    }

    @Override
    public String getName() {
        return value;
    }

    /**
     * The method strips space characters, splits the list on commas and compares each element
     * exactly and case-sensitively. For token "gzip", the list "deflate, gzip" becomes
     * "deflate,gzip" and then ["deflate","gzip"], so the result is true. "GZIP" gives false, and
     * tabs are not removed.
     */
    @Override
    public boolean matches(final String value){
        String noSpaces = SPACE_PATTERN.matcher(value).replaceAll("");
        String[] split = COMMA_PATTERN.split(noSpaces);
        boolean contains = false;

        for (String s: split){
            if (this.value.equals(s)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || TokenValue.class != o.getClass()) return false;
        TokenValue that = (TokenValue) o;
        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
