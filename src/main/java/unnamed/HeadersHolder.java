/*
 * Lets an object have its headers, held as a StringResolver, set and read back.
 */
package unnamed;

public interface HeadersHolder {
    void setHeaders(StringResolver builder);

    StringResolver getHeaders();
}
