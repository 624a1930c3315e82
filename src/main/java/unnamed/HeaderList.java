package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HeaderList implements Cloneable, Serializable {

    private static final long serialVersionUID = 2608834160639271617L;

    public static final HeaderHolder[] EMPTY = new HeaderHolder[] {};

    public final List<HeaderHolder> headers = new ArrayList<HeaderHolder>(16);

    public HeaderList() {
        super();
    }

    /**
     * Adds the specified HTTP header field.
     *
     * @param header
     *            the header to add
     */
    public void add(final HeaderHolder header) {
        if (header == null) {
            return;
        }
        this.headers.add(header);
    }

    /**
     * Returns {@code true} if headers with the given name are present.
     *
     * @param name
     *            The header name to check for.
     * @return true if at least one header with the name is present,
     *         false otherwise
     */
    public boolean containsHeader(final String name) {
        for (int i = 0; i < this.headers.size(); i++) {
            final HeaderHolder header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the HTTP header with the given name.
     *
     * @param name
     *            The header name to get.
     * @return The first header from this list
     *         with the given name or {@code null} if no matching
     *         headers are present.
     */
    public HeaderHolder getHeader(final String name) {
        for (int i = 0; i < this.headers.size(); i++) {
            final HeaderHolder header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    /**
     * Clears all headers.
     */
    public void clear() {
        this.headers.clear();
    }

    /**
     * Returns a shallow copy of this {@code HeaderList}.
     *
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        final HeaderList clone = (HeaderList) super.clone();
        return clone;
    }

    /**
     * Returns all the HTTP headers with the given name. This method
     * can be used for accessing all the headers with the same name
     * one after another.
     *
     * @param name header name
     * @return HTTP headers with the given name,
     *         an empty array if no such headers are found.
     */
    public HeaderHolder[] getHeaders(final String name) {
        List<HeaderHolder> headerList = null;
        for (int i = 0; i < this.headers.size(); i++) {
            final HeaderHolder header = this.headers.get(i);
            if (header.getName().equalsIgnoreCase(name)) {
                if (headerList == null) {
                    headerList = new ArrayList<HeaderHolder>();
                }
                headerList.add(header);
            }
        }
        if (headerList != null) {
            return headerList.toArray(new HeaderHolder[headerList.size()]);
        } else {
            return EMPTY;
        }
    }

    /**
     * Returns an iterator over this collection of HTTP headers.
     *
     * @return Iterator for the complete set
     */
    public HeaderIterator iterator() {
        return new HeaderIteratorImpl(this.headers, null);
    }

    /**
     * Returns an iterator over the HTTP headers with the given name.
     *
     * @param name the name of the headers over which to iterate
     *
     * @return Iterator for headers with the given name
     */
    public HeaderIterator iterator(final String name) {
        return new HeaderIteratorImpl(this.headers, name);
    }

    /**
     * Replaces all the headers with the given array.
     *
     * @param headers headers to set
     */
    public void setHeaders(final HeaderHolder[] headers) {
        clear();
        if (headers == null) {
            return;
        }
        Collections.addAll(this.headers, headers);
    }

    /**
     * Sets new HTTP header.
     *
     * If a header with the same name already exists, it will
     * be replaced. If the given header does not exist, it will be added
     * at the end of the list.
     *
     * @param header the header to set
     */
    public void setHeader(final HeaderHolder header) {
        if (header == null) {
            return;
        }
        for (int i = 0; i < this.headers.size(); i++) {
            final HeaderHolder current = this.headers.get(i);
            if (current.getName().equalsIgnoreCase(header.getName())) {
                this.headers.set(i, header);
                return;
            }
        }
        this.headers.add(header);
    }

    @Override
    public String toString() {
        return this.headers.toString();
    }

}
