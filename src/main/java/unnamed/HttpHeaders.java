/*
 * Holds a body byte array and headers in a TreeMap ordered case-insensitively. Setting
 * "Content-Type" and later "content-type" replaces the same entry, and header names iterate in
 * sorted order.
 */
package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Message body with case-insensitive headers.
 */
public class HttpHeaders implements HeaderContainer {

    public byte[] body;
    public TreeMap<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    @Override
    public byte[] getBody() {
        return body;
    }

    @Override
    public Iterator<String> getHeaderNames() {
        // The iterator works over a read-only view, so calling remove on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableSet(headers.keySet()).iterator();
    }

    @Override
    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public boolean hasHeader(String headerName) {
        return headers.containsKey(headerName);
    }

    @Override
    public String getHeader(String headerName) {
        String ret = headers.get(headerName);
        // A missing header reads as an empty string, so only hasHeader can tell an absent header
        // from an empty one.
        if (ret == null) ret = "";
        return ret;
    }
}
