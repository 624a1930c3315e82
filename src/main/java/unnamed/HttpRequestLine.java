/*
 * Immutable value holding an HTTP method, URI and protocol version, each rejected at construction
 * if null. clone is Object's shallow copy, and the copy shares the same field objects. toString
 * delegates formatting to BasicLineFormatter.
 */
package unnamed;

import java.io.Serializable;

/**
 * Request line of an HTTP request.
 */
public class HttpRequestLine implements Resource, Cloneable, Serializable {

    private static final long serialVersionUID = 2810581718468737193L;
    public final String method;
    public final String uri;
    public final ProtocolVersion protocolVersion;

    /**
     * Creates a new RequestLine.
     *
     * @param method          HTTP method
     * @param uri             Request URI
     * @param protocolVersion HTTP protocol version
     */
    public HttpRequestLine(final String method, final String uri, final ProtocolVersion protocolVersion) {
        super();
        // Args.notNull returns its argument after the check, which lets the check and the
        // assignment share one line.
        this.method = Args.notNull(method, "Method");
        this.uri = Args.notNull(uri, "URI");
        this.protocolVersion = Args.notNull(protocolVersion, "Version");
    }

    @Override
    public ProtocolVersion getProtocolVersion() {
        return protocolVersion;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Succeeds because the class implements Cloneable. The fields are final references, so the
        // copy shares them.
        return super.clone();
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return BasicLineFormatter.INSTANCE.formatRequestLine(null, this).toString();
    }

}
